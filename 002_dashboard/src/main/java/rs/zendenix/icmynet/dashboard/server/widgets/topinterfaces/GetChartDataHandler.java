/*
 * Produces top-interfaces chart data. A new TopInterfacesChartDataController prepares its
 * datasets, fetches data for the TOP_N (5) interfaces between the command's dates, and resamples
 * with the fixed value 150. Its result then becomes the response data. Any exception is logged and
 * answered with a response flagged unsuccessful.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.topinterfaces;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataResponse;
import rs.zendenix.icmynet.dashboard.server.dataloader.topinterfaces.TopInterfacesChartDataController;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetChartDataHandler extends EmCommandHandler<GetChartDataCommand, GetChartDataResponse> {
    private static Logger logger = LogManager.getLogger(GetChartDataHandler.class);
    /**
     * Fixed at 5 rather than taken from the command, so every request gets the same interface
     * limit.
     */
    private static final int TOP_N = 5;
    
    public Class<GetChartDataCommand> getCommandClass() {
        return GetChartDataCommand.class;
    }

    @Override
    public GetChartDataResponse handle(EntityManager em, GetChartDataCommand cmd) {
        GetChartDataResponse response = new GetChartDataResponse();
        
        try {
            TopInterfacesChartDataController dataLoader = new TopInterfacesChartDataController();
            
            dataLoader.prepareDatasets();
            dataLoader.fetchData(em, cmd.getStartDate(), cmd.getEndDate(), TOP_N);
            dataLoader.resample(150);
                        
            // Unlike the all-traffic handler, no pattern id is fetched here; data and success are
            // set only after every controller step has completed without throwing.
            response.setData(dataLoader.getResult());
            response.setSuccess(true);

            return response;
        }
        catch (Exception e) {
            logger.error("Error", e);
            response.setSuccess(false);
            return response;
        }
    }
}
