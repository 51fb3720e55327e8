package rs.zendenix.icmynet.manager.netflow.dataloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderUtils;
import rs.zendenix.icmynet.manager.netflow.AbstractNetFlowManager;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;

/**
 * Conversations: the traffic between two endpoints (address and port) with one protocol, both
 * ways. Side A is the endpoint with the higher port (the client's ephemeral one; with equal ports
 * the lower address), so upload is the bytes from A to B and download those from B to A.
 */
public class ConversationsStatisticsManager extends AbstractNetFlowManager {

	private static final String TOP = "SELECT a_address, a_port, b_address, b_port, protocol, SUM(up), SUM(down) FROM ("
			+ "SELECT CASE WHEN fwd THEN src_address ELSE dst_address END AS a_address,"
			+ " CASE WHEN fwd THEN src_port ELSE dst_port END AS a_port,"
			+ " CASE WHEN fwd THEN dst_address ELSE src_address END AS b_address,"
			+ " CASE WHEN fwd THEN dst_port ELSE src_port END AS b_port, protocol,"
			+ " CASE WHEN fwd THEN bytes ELSE 0 END AS up, CASE WHEN fwd THEN 0 ELSE bytes END AS down FROM ("
			+ "SELECT t.*, (src_port > dst_port OR (src_port = dst_port AND src_address <= dst_address)) AS fwd"
			+ " FROM flow.traffic_minute t WHERE start_time >= ? AND start_time < ?) r) c"
			+ " GROUP BY a_address, a_port, b_address, b_port, protocol"
			+ " ORDER BY SUM(up) + SUM(down) DESC, a_address, a_port, b_address, b_port, protocol LIMIT ?";

	/**
	 * @return the n conversations with the most bytes, largest first; id and display name are the
	 *         conversation key (DataLoaderUtils)
	 */
	public List<VolumeStatistics<String>> getVolumeStatistics(Date start, Date end, int n) {
		List<VolumeStatistics<String>> statistics = new ArrayList<VolumeStatistics<String>>();
		for (Object[] row : rows(TOP, Arrays.asList(start, end, n))) {
			String key = DataLoaderUtils.createConversationKey((String) row[0], ((Number) row[1]).intValue(), (String) row[2],
					((Number) row[3]).intValue(), ((Number) row[4]).intValue());
			// Down (column 6) is passed before up (column 5), the same download-then-upload order
			// the end-user statistics use.
			statistics.add(new VolumeStatistics<String>(key, key, asLong(row[6]), asLong(row[5])));
		}
		return statistics;
	}
}
