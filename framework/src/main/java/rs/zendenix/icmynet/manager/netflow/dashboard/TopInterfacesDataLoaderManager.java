/*
 * Finds the exporter interfaces with the most bytes in a timeframe, then their outgoing and
 * incoming bytes per minute. The two calls work together: the pairs returned by getTopNInterfaces
 * are meant to be passed to getSamples. Both run native SQL over flow.traffic_minute through the
 * base class's rows, which binds Dates as timestamps.
 */
package rs.zendenix.icmynet.manager.netflow.dashboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.netflow.AbstractNetFlowManager;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.netflow.TrafficMinute;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotal;

/**
 * The traffic of exporter interfaces: the busiest ones and their bytes per minute.
 */
public class TopInterfacesDataLoaderManager extends AbstractNetFlowManager {

	/** An exporter's address and an interface number. */
	public static class ExporterInterfacePair extends Pair<IPAddress, Integer> {

		private static final long serialVersionUID = 1L;

		public ExporterInterfacePair(IPAddress exporterAddress, Integer interfaceNumber) {
			super(exporterAddress, interfaceNumber);
		}
	}

	/**
	 * Equal byte sums are ordered by address and then by interface number, so the same data always
	 * gives the same top n. LIMIT is bound to n as the third parameter.
	 */
	private static final String TOP = "SELECT exporter_address, interface_number FROM flow.traffic_minute"
			+ " WHERE start_time >= ? AND start_time < ? GROUP BY exporter_address, interface_number"
			+ " ORDER BY SUM(bytes) DESC, exporter_address, interface_number LIMIT ?";

	/**
	 * %s is replaced by an OR of one placeholder pair per interface. Only placeholders go into the
	 * SQL text; the addresses and numbers are bound as parameters.
	 */
	private static final String SAMPLES = "SELECT start_time, exporter_address, interface_number,"
			+ " SUM(CASE WHEN direction = 'OUT' THEN bytes ELSE 0 END), SUM(CASE WHEN direction = 'IN' THEN bytes ELSE 0 END)"
			+ " FROM flow.traffic_minute WHERE start_time >= ? AND start_time < ? AND (%s)"
			+ " GROUP BY start_time, exporter_address, interface_number ORDER BY start_time";

	/** @return the n interfaces with the most bytes, in and out together, busiest first */
	public List<ExporterInterfacePair> getTopNInterfaces(Date start, Date end, int n) {
		List<ExporterInterfacePair> top = new ArrayList<ExporterInterfacePair>();
		for (Object[] row : rows(TOP, Arrays.asList(start, end, n))) {
			// The address column is read as text and parsed with IPAddressFactory.
			top.add(new ExporterInterfacePair(IPAddressFactory.createAddress((String) row[0]), ((Number) row[1]).intValue()));
		}
		return top;
	}

	/** @return the bytes per minute of these interfaces, in time order */
	public Iterable<ExporterInterfaceTotal> getSamples(Date start, Date end, List<ExporterInterfacePair> interfaces) {
		List<ExporterInterfaceTotal> samples = new ArrayList<ExporterInterfaceTotal>();
		// An empty list returns early, because the filled-in condition would be "()", which is not
		// valid SQL.
		if (interfaces.isEmpty()) {
			return samples;
		}
		// The parameters follow the order of the ?s: start and end first, then address and number
		// for each pair. For example, two pairs give four condition placeholders and six
		// parameters in all.
		List<Object> parameters = new ArrayList<Object>(Arrays.asList(start, end));
		StringBuilder condition = new StringBuilder();
		for (ExporterInterfacePair pair : interfaces) {
			condition.append(condition.length() == 0 ? "" : " OR ").append("(exporter_address = ? AND interface_number = ?)");
			// The address is bound as its toString text, to match the address column read as text
			// above.
			parameters.add(pair.getFirstValue().toString());
			parameters.add(pair.getSecondValue());
		}
		for (Object[] row : rows(String.format(SAMPLES, condition), parameters)) {
			samples.add(new ExporterInterfaceTotal(asDate(row[0]), TrafficMinute.DURATION, (String) row[1], ((Number) row[2]).intValue(),
					asLong(row[3]), asLong(row[4])));
		}
		return samples;
	}
}
