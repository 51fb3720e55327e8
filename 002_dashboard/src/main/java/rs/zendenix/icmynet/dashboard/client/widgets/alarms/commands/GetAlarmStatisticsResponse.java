/*
 * Holds the answer to a GetAlarmStatisticsCommand: a single EventStatistics value returned through
 * the Response base type.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands;

import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetAlarmStatisticsResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setStatistics runs; this class never fills it itself.
	 */
	private EventStatistics statistics;

	public EventStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(EventStatistics statistics) {
		this.statistics = statistics;
	}

}
