package rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks for the largest subnet sets in the timeframe from startDate to endDate.
 */
public class GetSubnetSetStatisticsCommand extends Command<GetSubnetSetStatisticsResponse> {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	private Date endDate;

	public GetSubnetSetStatisticsCommand() {
		super();
	}

	public GetSubnetSetStatisticsCommand(SecureSession session) {
		super(session);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
