package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.manager.netflow.AbstractNetFlowManager;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;

/**
 * End users (flow.end_user): the bytes to a user's address are the download, those from it the
 * upload.
 */
public class EndUsersStatisticsManager extends AbstractNetFlowManager {

	/**
	 * The inner join drops users with no traffic in the timeframe. A flow whose source and
	 * destination are both the user's address adds to both sums but only once to the ordering
	 * total.
	 */
	private static final String TOP = "SELECT u.id, u.username,"
			+ " SUM(CASE WHEN t.dst_address = u.address THEN t.bytes ELSE 0 END),"
			+ " SUM(CASE WHEN t.src_address = u.address THEN t.bytes ELSE 0 END)"
			+ " FROM flow.end_user u JOIN flow.traffic_minute t ON t.src_address = u.address OR t.dst_address = u.address"
			+ " WHERE t.start_time >= ? AND t.start_time < ? GROUP BY u.id, u.username ORDER BY SUM(t.bytes) DESC, u.id LIMIT ?";

	/** @return the n users with the most bytes, largest first; id is the user's id */
	public List<VolumeStatistics<Long>> getVolumeStatistics(Date start, Date end, int n) {
		List<VolumeStatistics<Long>> statistics = new ArrayList<VolumeStatistics<Long>>();
		for (Object[] row : rows(TOP, Arrays.asList(start, end, n))) {
			statistics.add(new VolumeStatistics<Long>(asLong(row[0]), (String) row[1], asLong(row[2]), asLong(row[3])));
		}
		return statistics;
	}
}
