package rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks for the chart of the busiest services in the timeframe from startDate to endDate.
 */
public class GetServicesChartDataCommand extends Command<GetServicesChartDataResponse> {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	private Date endDate;

	public GetServicesChartDataCommand() {
		super();
	}

	public GetServicesChartDataCommand(SecureSession session) {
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
