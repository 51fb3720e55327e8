package rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands;

import rs.zendenix.icmynet.dashboard.shared.DateRangeCommand;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Asks for the chart of the busiest services in the timeframe from startDate to endDate.
 */
public class GetServicesChartDataCommand extends DateRangeCommand<GetServicesChartDataResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * For GWT-RPC; the dates are set afterwards.
	 */
	public GetServicesChartDataCommand() {
		super();
	}

	public GetServicesChartDataCommand(SecureSession session) {
		super(session);
	}
}
