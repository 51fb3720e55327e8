/*
 * Serves the top end users widget. An EndUsersStatisticsManager bound to the caller's
 * EntityManager returns volume statistics for the requested number of users in the date range.
 * Each entry's display name is then set to the username UserTranslateCache gives for its id, and
 * the list goes into the response. Failures are logged and return a response flagged unsuccessful
 * with no statistics.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.topendusers;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands.GetEndUserStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands.GetEndUserStatisticsResponse;
import rs.zendenix.icmynet.manager.netflow.UserTranslateCache;
import rs.zendenix.icmynet.manager.netflow.dataloader.EndUsersStatisticsManager;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetEndUserStatisticsHandler extends
        EmCommandHandler<GetEndUserStatisticsCommand, GetEndUserStatisticsResponse> {
    private static Logger logger = LogManager.getLogger(GetEndUserStatisticsHandler.class);

    public Class<GetEndUserStatisticsCommand> getCommandClass() {
        return GetEndUserStatisticsCommand.class;
    }

    @Override
    public GetEndUserStatisticsResponse handle(EntityManager em, GetEndUserStatisticsCommand cmd) {
        GetEndUserStatisticsResponse response = new GetEndUserStatisticsResponse();
        try {
            EndUsersStatisticsManager manager = new EndUsersStatisticsManager();
            manager.setEm(em);

            // Unlike the fixed TOP_N limits in the other widget handlers, the number of users
            // comes from the command.
            List<VolumeStatistics<Long>> statistics = manager.getVolumeStatistics(cmd.getStartDate(), cmd.getEndDate(), cmd.getNumOfUsers());
            // The copy constructor copies references, so the display names set below change the
            // same objects the manager returned.
            List<VolumeStatistics<Long>> statsList = new LinkedList<VolumeStatistics<Long>>(statistics);
            
            pupulateUserNames(statsList);
            
            response.setSuccess(true); 
            response.setStatistics(statsList);
            
            return response;
        } catch (Exception e) {
            logger.error("Error", e);

            response.setSuccess(false);

            return response;
        }
    }

    /**
     * Overwrites every entry's display name with the username for its id, whatever the name was
     * before; UserTranslateCache.get() is called again on each iteration.
     */
    private void pupulateUserNames(List<VolumeStatistics<Long>> statsList) {
        for (VolumeStatistics<Long> endUserStatistics : statsList) {
            Long userId = endUserStatistics.getId();
            String username = UserTranslateCache.get().getUsername(userId);
            endUserStatistics.setDisplayName(username);
        }
    }

}
