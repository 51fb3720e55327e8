/*
 * Answers the dashboard command for top-services chart data. It loads chart series for the top
 * five services over the command's date range, resamples them with the argument 150, and adds the
 * id of the all-traffic pattern. The loader's calls must run in order (prepare, fetch, resample)
 * before its chart and service data are read. Any exception is logged and returned as an
 * unsuccessful response, and the elapsed time is logged at debug level either way.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.topservices;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands.GetServicesChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands.GetServicesChartDataResponse;
import rs.zendenix.icmynet.dashboard.server.dataloader.topservices.TopServicesChartDataController;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetServicesChartDataHandler extends
		EmCommandHandler<GetServicesChartDataCommand, GetServicesChartDataResponse> {
	private static Logger logger = LogManager.getLogger(GetServicesChartDataHandler.class);

	/**
	 * Limit passed to fetchData as the number of top services to load.
	 */
	private static final int TOP_N = 5;

	public Class<GetServicesChartDataCommand> getCommandClass() {
		return GetServicesChartDataCommand.class;
	}

	@Override
	public GetServicesChartDataResponse handle(EntityManager em, GetServicesChartDataCommand cmd) {
		GetServicesChartDataResponse response = new GetServicesChartDataResponse();
		long start = System.currentTimeMillis();

		try {
			TopServicesChartDataController dataLoader = new TopServicesChartDataController();

			dataLoader.prepareDatasets();
			dataLoader.fetchData(em, cmd.getStartDate(), cmd.getEndDate(), TOP_N);

			// resampling
			dataLoader.resample(150);

			PatternManagerImpl patternManager = new PatternManagerImpl();
			patternManager.setEm(em);
			// A short-lived PatternManagerImpl borrows the request's EntityManager just for this
			// lookup and drops the reference afterwards.
			response.setAllTrafficPatternId(patternManager.getAllTrafficPattern().getId());
			patternManager.setEm(null);

			response.setChartData(dataLoader.getChartData());
			response.setServiceData(dataLoader.getServiceData());

			// Success is set only after every field is filled, so a failure midway leaves a partly
			// filled response marked unsuccessful.
			response.setSuccess(true);
		} catch (Exception e) {
			logger.error("Error", e);
			response.setSuccess(false);
		} finally {
			logger.debug("GetServicesChartDataResponse#handle time: " + (System.currentTimeMillis() - start));
		}

		return response;
	}
}
