package rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks for the numOfUsers end users with the most traffic in the timeframe from startDate to endDate.
 */
public class GetEndUserStatisticsCommand extends Command<GetEndUserStatisticsResponse> {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	private Date endDate;

	private int numOfUsers;

	public GetEndUserStatisticsCommand() {
		super();
	}

	public GetEndUserStatisticsCommand(SecureSession session) {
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

	public int getNumOfUsers() {
		return numOfUsers;
	}

	public void setNumOfUsers(int numOfUsers) {
		this.numOfUsers = numOfUsers;
	}
}
