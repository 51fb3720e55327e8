/*
 * Carries a server reply for the end-user widget: a serializable list of volume statistics keyed
 * by Long, set before sending and read by the client.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetEndUserStatisticsResponse extends Response {
	private static final long serialVersionUID = 1L;

    private List<VolumeStatistics<Long>> statistics;

    public List<VolumeStatistics<Long>> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<VolumeStatistics<Long>> statistics) {
        this.statistics = statistics;
    }
}
