/*
 * Ranks ports by total bytes in a time window, then reads per-minute byte samples for a chosen set
 * of ports; both read flow.traffic_minute through the inherited rows helper. Each flow row is
 * counted under both its source port and its destination port, so a port's traffic includes flows
 * where it is either end. getSamples takes a port list such as the one getTopNServices returns and
 * builds one IN list per query branch from it. Both time windows are half-open, from start
 * inclusive to end exclusive.
 */
package rs.zendenix.icmynet.manager.netflow.dashboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.manager.netflow.AbstractNetFlowManager;
import rs.zendenix.icmynet.model.netflow.TrafficMinute;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetService;

/**
 * The traffic of ports: a port's traffic is that of the flows with it as source or destination
 * port.
 */
public class TopServicesDataLoaderManager extends AbstractNetFlowManager {

	/**
	 * UNION ALL keeps duplicates, so a flow with source and destination port both 80 adds its
	 * bytes twice to port 80. Equal sums are ordered by lower port first, so the LIMIT cut is
	 * stable between calls. It binds start and end twice, then the limit.
	 */
	private static final String TOP = "SELECT port, SUM(bytes) FROM ("
			+ "SELECT src_port AS port, bytes FROM flow.traffic_minute WHERE start_time >= ? AND start_time < ?"
			+ " UNION ALL SELECT dst_port, bytes FROM flow.traffic_minute WHERE start_time >= ? AND start_time < ?"
			+ ") p GROUP BY port ORDER BY 2 DESC, port LIMIT ?";

	/**
	 * %1$s becomes one "?" per port and is used in both branches. The side column records whether
	 * the port was the source (S) or the destination (D), so each minute and port row carries four
	 * sums in this order: OUT/S, OUT/D, IN/S, IN/D.
	 */
	private static final String SAMPLES = "SELECT start_time, port,"
			+ " SUM(CASE WHEN direction = 'OUT' AND side = 'S' THEN bytes ELSE 0 END),"
			+ " SUM(CASE WHEN direction = 'OUT' AND side = 'D' THEN bytes ELSE 0 END),"
			+ " SUM(CASE WHEN direction = 'IN' AND side = 'S' THEN bytes ELSE 0 END),"
			+ " SUM(CASE WHEN direction = 'IN' AND side = 'D' THEN bytes ELSE 0 END) FROM ("
			+ "SELECT start_time, src_port AS port, 'S' AS side, direction, bytes FROM flow.traffic_minute"
			+ " WHERE start_time >= ? AND start_time < ? AND src_port IN (%1$s)"
			+ " UNION ALL SELECT start_time, dst_port, 'D', direction, bytes FROM flow.traffic_minute"
			+ " WHERE start_time >= ? AND start_time < ? AND dst_port IN (%1$s)"
			+ ") p GROUP BY start_time, port ORDER BY start_time, port";

	/** @return the n ports with the most bytes, busiest first */
	public List<Integer> getTopNServices(Date start, Date end, int n) {
		List<Integer> top = new ArrayList<Integer>();
		// The bind order matches the placeholders: the window for the source branch, the window
		// for the destination branch, then n.
		for (Object[] row : rows(TOP, Arrays.asList(start, end, start, end, n))) {
			top.add(((Number) row[0]).intValue());
		}
		return top;
	}

	/** @return the bytes per minute of these ports, in time order */
	public Iterable<PatternSubnetService> getSamples(Date start, Date end, List<Integer> ports) {
		List<PatternSubnetService> samples = new ArrayList<PatternSubnetService>();
		// An empty list would produce "IN ()", which is not valid SQL, so the method returns an
		// empty result without querying.
		if (ports.isEmpty()) {
			return samples;
		}
		// For ports [80, 443] this gives "?, ?", and the parameters become start, end, 80, 443,
		// start, end, 80, 443, matching the placeholder order in SAMPLES.
		String placeholders = String.join(", ", Collections.nCopies(ports.size(), "?"));
		List<Object> parameters = new ArrayList<Object>(Arrays.asList(start, end));
		parameters.addAll(ports);
		parameters.addAll(Arrays.asList(start, end));
		parameters.addAll(ports);
		for (Object[] row : rows(String.format(SAMPLES, placeholders), parameters)) {
			// Columns 2 to 5 are passed in the SQL's order, OUT/S, OUT/D, IN/S, IN/D. Each sample
			// spans TrafficMinute.DURATION from its start_time.
			samples.add(new PatternSubnetService(asDate(row[0]), TrafficMinute.DURATION, ((Number) row[1]).intValue(), asLong(row[2]),
					asLong(row[3]), asLong(row[4]), asLong(row[5])));
		}
		return samples;
	}
}
