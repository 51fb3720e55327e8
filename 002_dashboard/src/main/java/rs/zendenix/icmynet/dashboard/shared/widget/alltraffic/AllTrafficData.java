/*
 * Serializable holder that pairs an all-traffic pattern id with one XY chart dataset for each
 * Content kind.
 */
package rs.zendenix.icmynet.dashboard.shared.widget.alltraffic;

import java.io.Serializable;
import java.util.Map;

import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;

public class AllTrafficData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long allTrafficPatternId;
	
	private Map<Content, XYDataset> chartData;

	public Map<Content, XYDataset> getChartData() {
		return chartData;
	}

	public void setChartData(Map<Content, XYDataset> chartData) {
		this.chartData = chartData;
	}

	public long getAllTrafficPatternId() {
		return allTrafficPatternId;
	}

	public void setAllTrafficPatternId(long allTrafficPatternId) {
		this.allTrafficPatternId = allTrafficPatternId;
	}
	
	/**
	 * Checks only the first series of the BYTES dataset and reports empty when it holds no values;
	 * it throws NullPointerException if chartData is unset or has no BYTES entry.
	 */
	public boolean isEmpty() {
		return chartData.get(Content.BYTES).getSeriesByIndex(0).getValueCount()==0;
	}
}
