/*
 * Builds all-traffic chart data for the requested date range. A new AllTrafficChartDataController
 * runs a fixed sequence of steps: prepare datasets, fetch data between the start and end dates,
 * resample, then look up the all-traffic pattern id. Its result is placed in the response only
 * after all of these steps finish. Any exception along the way is logged and answered with a
 * response flagged unsuccessful and carrying no data.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.alltraffic;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataResponse;
import rs.zendenix.icmynet.dashboard.server.dataloader.alltraffic.AllTrafficChartDataController;
import rs.zendenix.icmynet.dashboard.shared.widget.alltraffic.AllTrafficData;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetChartDataHandler extends EmCommandHandler<GetChartDataCommand, GetChartDataResponse> {
    private static Logger logger = LogManager.getLogger(GetChartDataHandler.class);
    
    public Class<GetChartDataCommand> getCommandClass() {
        return GetChartDataCommand.class;
    }

    @Override
    public GetChartDataResponse handle(EntityManager em, GetChartDataCommand cmd) {
        GetChartDataResponse response = new GetChartDataResponse();
        
        try {
            // The controller is a local created per request, so its state is not shared between
            // requests and is dropped when the method returns.
            AllTrafficChartDataController dataLoader = new AllTrafficChartDataController();
            
            dataLoader.prepareDatasets();
            dataLoader.fetchData(em, cmd.getStartDate(), cmd.getEndDate());
            // The same fixed value 150 is passed on every request, whatever date range the command
            // asks for.
            dataLoader.resample(150);
            dataLoader.fetchAllTrafficPatternId(em);
            
            AllTrafficData trafficData = dataLoader.getResult();
                        
            response.setSuccess(true);
            response.setData(trafficData);

            return response;
        }
        catch (Exception e) {
            logger.error("Error", e);
            response.setSuccess(false);
            return response;
        }
    }
}
