package rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands;

import rs.zendenix.icmynet.dashboard.shared.DateRangeCommand;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Asks for the all-traffic chart of the timeframe from startDate to endDate.
 */
public class GetChartDataCommand extends DateRangeCommand<GetChartDataResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor lets GWT-RPC build the command before it fills the fields.
	 */
	public GetChartDataCommand() {
		super();
	}

	public GetChartDataCommand(SecureSession session) {
		super(session);
	}
}
