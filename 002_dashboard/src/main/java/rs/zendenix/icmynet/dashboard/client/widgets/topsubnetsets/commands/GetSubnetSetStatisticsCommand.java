package rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands;

import rs.zendenix.icmynet.dashboard.shared.DateRangeCommand;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Asks for the largest subnet sets in the timeframe from startDate to endDate.
 */
public class GetSubnetSetStatisticsCommand extends DateRangeCommand<GetSubnetSetStatisticsResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * For GWT-RPC; the dates are set afterwards.
	 */
	public GetSubnetSetStatisticsCommand() {
		super();
	}

	public GetSubnetSetStatisticsCommand(SecureSession session) {
		super(session);
	}
}
