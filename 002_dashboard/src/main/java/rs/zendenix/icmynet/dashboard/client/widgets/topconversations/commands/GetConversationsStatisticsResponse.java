/*
 * Carries a server reply for the conversations widget: a list of volume statistics keyed by
 * String, plus an all-traffic id. It extends the framework Response and is serializable, so both
 * fields are filled by setters before sending and read back through getters.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetConversationsStatisticsResponse extends Response {
	private static final long serialVersionUID = 1L;

    private List<VolumeStatistics<String>> statistics;

    /**
     * Boxed Long, so it stays null unless setAllTrafficId is called.
     */
    private Long allTrafficId;

    public List<VolumeStatistics<String>> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<VolumeStatistics<String>> statistics) {
        this.statistics = statistics;
    }

    public Long getAllTrafficId() {
        return allTrafficId;
    }

    public void setAllTrafficId(Long allTrafficId) {
        this.allTrafficId = allTrafficId;
    }
}
