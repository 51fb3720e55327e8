package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.manager.netflow.AbstractNetFlowManager;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;

/**
 * Subnet sets (flow.subnet_set): the flows to addresses in a set are its flows in, those from
 * them its flows out (the dashlet shows flows). Overlapping subnets of one set count a flow once.
 */
public class SubnetSetsStatisticsManager extends AbstractNetFlowManager {

	/**
	 * EXISTS rather than a join, so a flow in several subnets of one set counts once. <<= is
	 * PostgreSQL's inet "contained in or equal".
	 */
	private static final String MEMBER = "EXISTS (SELECT 1 FROM flow.subnet_set_subnet m WHERE m.subnet_set_id = s.id"
			+ " AND CAST(t.%s AS inet) <<= CAST(m.subnet AS inet))";

	/**
	 * The cross join pairs every set with every minute row of the timeframe. The outer WHERE drops
	 * sets without flows, and id breaks ties.
	 */
	private static final String TOP = "SELECT id, name, flows_in, flows_out FROM (SELECT s.id, s.name,"
			+ " SUM(CASE WHEN " + String.format(MEMBER, "dst_address") + " THEN t.flows ELSE 0 END) AS flows_in,"
			+ " SUM(CASE WHEN " + String.format(MEMBER, "src_address") + " THEN t.flows ELSE 0 END) AS flows_out"
			+ " FROM flow.subnet_set s CROSS JOIN flow.traffic_minute t WHERE t.start_time >= ? AND t.start_time < ?"
			+ " GROUP BY s.id, s.name) v WHERE flows_in + flows_out > 0 ORDER BY flows_in + flows_out DESC, id LIMIT ?";

	/** @return the n sets with the most flows, in and out together, largest first; id is the set's id */
	public List<VolumeStatistics<Long>> getVolumeStatistics(Date start, Date end, int n) {
		List<VolumeStatistics<Long>> statistics = new ArrayList<VolumeStatistics<Long>>();
		for (Object[] row : rows(TOP, Arrays.asList(start, end, n))) {
			statistics.add(new VolumeStatistics<Long>(asLong(row[0]), (String) row[1], asLong(row[2]), asLong(row[3])));
		}
		return statistics;
	}
}
