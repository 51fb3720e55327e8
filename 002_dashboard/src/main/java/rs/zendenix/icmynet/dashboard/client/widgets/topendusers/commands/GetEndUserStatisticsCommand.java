package rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands;

import rs.zendenix.icmynet.dashboard.shared.DateRangeCommand;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Asks for the numOfUsers end users with the most traffic in the timeframe from startDate to endDate.
 */
public class GetEndUserStatisticsCommand extends DateRangeCommand<GetEndUserStatisticsResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 unless set. The test asks for 2 and gets the two end users with the most traffic.
	 */
	private int numOfUsers;

	/**
	 * For GWT-RPC, which builds the command without a session.
	 */
	public GetEndUserStatisticsCommand() {
		super();
	}

	public GetEndUserStatisticsCommand(SecureSession session) {
		super(session);
	}

	public int getNumOfUsers() {
		return numOfUsers;
	}

	public void setNumOfUsers(int numOfUsers) {
		this.numOfUsers = numOfUsers;
	}
}
