/*
 * Holds a command response for subnet set statistics: a list of volume statistics with Long values
 * and an all-traffic id, both set and read through plain accessors.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetSubnetSetStatisticsResponse extends Response {

	private static final long serialVersionUID = 1L;
	
	private List<VolumeStatistics<Long>> statistics;
	private Long allTrafficId;

	public List<VolumeStatistics<Long>> getStatistics() {
		return statistics;
	}

	/**
	 * Stores the list reference directly, so later changes to that list show through the getter.
	 */
	public void setStatistics(List<VolumeStatistics<Long>> statistics) {
		this.statistics = statistics;
	}

	public Long getAllTrafficId() {
		return allTrafficId;
	}
	public void setAllTrafficId(Long allTrafficId) {
		this.allTrafficId = allTrafficId;
	}
}
