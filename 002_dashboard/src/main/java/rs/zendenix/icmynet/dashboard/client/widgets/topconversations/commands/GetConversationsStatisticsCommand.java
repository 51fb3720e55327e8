package rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands;

import rs.zendenix.icmynet.dashboard.shared.DateRangeCommand;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Asks for the largest conversations in the timeframe from startDate to endDate.
 */
public class GetConversationsStatisticsCommand extends DateRangeCommand<GetConversationsStatisticsResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * For GWT-RPC, which needs a no-argument constructor; the timeframe is set afterwards through
	 * setters.
	 */
	public GetConversationsStatisticsCommand() {
		super();
	}

	public GetConversationsStatisticsCommand(SecureSession session) {
		super(session);
	}
}
