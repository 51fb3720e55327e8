package rs.zendenix.icmynet.chart.data;

import java.util.ArrayList;
import java.util.List;

/** One line of a dataset: its datapoints in time order. */
public class Series {

	private List<DeltaXDatapoint> datapoints = new ArrayList<DeltaXDatapoint>();

	public List<DeltaXDatapoint> getDatapoints() {
		// The live list. The renderer joins two entries with a line only when the later one starts
		// no later than the earlier one ends.
		return datapoints;
	}
}
