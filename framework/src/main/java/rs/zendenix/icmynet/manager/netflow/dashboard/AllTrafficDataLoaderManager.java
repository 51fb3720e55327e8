/*
 * Sums the rows of flow.traffic_minute per minute of a timeframe into one PatternSubnetTotal per
 * minute. Each total holds outgoing and incoming bytes, packets and flows.
 */
package rs.zendenix.icmynet.manager.netflow.dashboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.manager.netflow.AbstractNetFlowManager;
import rs.zendenix.icmynet.model.netflow.TrafficMinute;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetTotal;

/**
 * The all-traffic pattern's totals: all the traffic of each minute, by direction.
 */
public class AllTrafficDataLoaderManager extends AbstractNetFlowManager {

	/**
	 * Each CASE adds a row's value to one direction only; rows of any other direction add 0. The
	 * six sums come in the order that the PatternSubnetTotal constructor takes them: out bytes, in
	 * bytes, out packets, in packets, out flows, in flows. For example, a minute with an OUT row
	 * of 100 bytes and an IN row of 40 bytes gives 100 and 40.
	 */
	private static final String SAMPLES = "SELECT start_time,"
			+ " SUM(CASE WHEN direction = 'OUT' THEN bytes ELSE 0 END), SUM(CASE WHEN direction = 'IN' THEN bytes ELSE 0 END),"
			+ " SUM(CASE WHEN direction = 'OUT' THEN packets ELSE 0 END), SUM(CASE WHEN direction = 'IN' THEN packets ELSE 0 END),"
			+ " SUM(CASE WHEN direction = 'OUT' THEN flows ELSE 0 END), SUM(CASE WHEN direction = 'IN' THEN flows ELSE 0 END)"
			+ " FROM flow.traffic_minute WHERE start_time >= ? AND start_time < ? GROUP BY start_time ORDER BY start_time";

	/** @return one total per minute of the timeframe that has traffic, in time order */
	public Iterable<PatternSubnetTotal> getSamplesInTimeframe(Date start, Date end) {
		List<PatternSubnetTotal> samples = new ArrayList<PatternSubnetTotal>();
		// Minutes with no rows yield no sample, so gaps in traffic are gaps in the result. asLong
		// turns a null sum into 0.
		for (Object[] row : rows(SAMPLES, Arrays.asList(start, end))) {
			samples.add(new PatternSubnetTotal(asDate(row[0]), TrafficMinute.DURATION, asLong(row[1]), asLong(row[2]), asLong(row[3]),
					asLong(row[4]), asLong(row[5]), asLong(row[6])));
		}
		return samples;
	}
}
