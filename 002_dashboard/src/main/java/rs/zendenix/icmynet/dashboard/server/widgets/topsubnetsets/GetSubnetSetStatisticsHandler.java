/*
 * Answers the subnet-set statistics command. It asks SubnetSetsStatisticsManager for volume
 * statistics of the top five subnet sets in the command's date range, puts them in the response
 * and adds the all-traffic pattern id. Both managers are created per call and share the request's
 * EntityManager. Failures are logged and reported with success false instead of being thrown, and
 * the handling time is logged at debug level in every case.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.topsubnetsets;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands.GetSubnetSetStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands.GetSubnetSetStatisticsResponse;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.dataloader.SubnetSetsStatisticsManager;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetSubnetSetStatisticsHandler
		extends
		EmCommandHandler<GetSubnetSetStatisticsCommand, GetSubnetSetStatisticsResponse> {

	private static Logger logger = LogManager.getLogger(GetSubnetSetStatisticsHandler.class);

	/**
	 * Limit on how many subnet sets getVolumeStatistics returns; public, so other classes can read
	 * it.
	 */
	public static final int TOP_N = 5;

	public Class<GetSubnetSetStatisticsCommand> getCommandClass() {
		return GetSubnetSetStatisticsCommand.class;
	}

	@Override
	public GetSubnetSetStatisticsResponse handle(EntityManager em, GetSubnetSetStatisticsCommand cmd) {
		long startTime = System.currentTimeMillis();
		GetSubnetSetStatisticsResponse response = new GetSubnetSetStatisticsResponse();
		try {
			SubnetSetsStatisticsManager manager = new SubnetSetsStatisticsManager();
			manager.setEm(em);
			List<VolumeStatistics<Long>> statistics = manager.getVolumeStatistics(cmd.getStartDate(), cmd.getEndDate(),
					TOP_N);
			// Copies the returned list into a new LinkedList, so the response holds its own list
			// rather than the manager's.
			LinkedList<VolumeStatistics<Long>> statsList = new LinkedList<>(statistics);
			response.setStatistics(statsList);
			Long allTrafficId = getAllTrafficPattern(em);
			response.setAllTrafficId(allTrafficId);
			response.setSuccess(true);
			return response;
		} catch (Exception e) {
			logger.error("Error", e);
			response.setSuccess(false);
			return response;
		} finally {
			// Runs after either return, so both success and failure paths log their duration.
			logger.debug("GetSubnetSetStatisticsHandler#handle time: " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Looks up the all-traffic pattern's id. The finally clears the manager's EntityManager even
	 * when the lookup throws, and the exception still reaches handle's catch.
	 */
	private Long getAllTrafficPattern(EntityManager em) {
		PatternManagerImpl manager = new PatternManagerImpl();
		try {
			manager.setEm(em);
			return manager.getAllTrafficPattern().getId();
		} finally {
			manager.setEm(null);
		}
	}

}
