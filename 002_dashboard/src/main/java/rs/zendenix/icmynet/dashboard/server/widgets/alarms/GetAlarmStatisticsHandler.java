/*
 * Serves the alarm statistics command by asking an EventStatisticsManager, bound to the caller's
 * EntityManager, for event statistics up to the command's cut-off date and returning them in a
 * response. Any exception is logged and becomes a response with success false, so a failure
 * reaches the client only as that flag.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.alarms;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands.GetAlarmStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands.GetAlarmStatisticsResponse;
import rs.zendenix.icmynet.manager.event.EventStatisticsManager;
import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetAlarmStatisticsHandler extends
        EmCommandHandler<GetAlarmStatisticsCommand, GetAlarmStatisticsResponse> {
    private static Logger logger = LogManager.getLogger(GetAlarmStatisticsHandler.class);

    public Class<GetAlarmStatisticsCommand> getCommandClass() {
        return GetAlarmStatisticsCommand.class;
    }

    @Override
    public GetAlarmStatisticsResponse handle(EntityManager em, GetAlarmStatisticsCommand cmd) {
        GetAlarmStatisticsResponse response = new GetAlarmStatisticsResponse();
        try {
            EventStatisticsManager manager = new EventStatisticsManager();
            // The manager is bound to the EntityManager handed in by the framework before the
            // query, so the lookup uses that persistence context.
            manager.setEm(em);

            EventStatistics statistics = manager.getEventsStatistics(cmd.getBeforeDate());
            
            response.setSuccess(true); 
            response.setStatistics(statistics);
            
            return response;
        } catch (Exception e) {
            logger.error("Error", e);

            response.setSuccess(false);

            return response;
        }
    }

}
