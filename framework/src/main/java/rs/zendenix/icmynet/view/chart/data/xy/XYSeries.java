/*
 * Holds the samples of one chart series in insertion order. getValues returns the live list, so
 * changes made through it show up in the series.
 */
package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyed list of samples, in the order they were added.
 */
public class XYSeries implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * XYDataset.getSeries finds a series by comparing this key with equals.
	 */
	private Comparable<?> key;

	private ArrayList<XYSample> values = new ArrayList<XYSample>();

	protected XYSeries() {
	}

	public XYSeries(Comparable<?> key) {
		this.key = key;
	}

	public Comparable<?> getKey() {
		return key;
	}

	public void addValue(XYSample sample) {
		values.add(sample);
	}

	public int getValueCount() {
		return values.size();
	}

	public List<XYSample> getValues() {
		return values;
	}
}
