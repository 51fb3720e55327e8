package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * A keyed set of series, each with its own key, in the order they were added.
 */
public class XYDataset implements Serializable {

	private static final long serialVersionUID = 1L;

	private Comparable<?> key;

	private ArrayList<XYSeries> series = new ArrayList<XYSeries>();

	/** How the browser draws each series, by series key; it does not travel. */
	private transient Map<Comparable<?>, RenderProperties> properties;

	protected XYDataset() {
	}

	public XYDataset(Comparable<?> key) {
		this.key = key;
	}

	public Comparable<?> getKey() {
		return key;
	}

	/**
	 * Duplicate keys are kept. getSeries then finds only the first.
	 */
	public void addSeries(XYSeries added) {
		series.add(added);
	}

	/** @return the series with this key, or null when there is none */
	public XYSeries getSeries(Comparable<?> seriesKey) {
		for (XYSeries s : series) {
			if (s.getKey().equals(seriesKey)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * The index matches the series order that XYChart uses for series clicks.
	 */
	public XYSeries getSeriesByIndex(int index) {
		return series.get(index);
	}

	/**
	 * The dataset's own list, not a copy.
	 */
	public List<XYSeries> getAllSeries() {
		return series;
	}

	public void putProperties(Comparable<?> seriesKey, RenderProperties seriesProperties) {
		if (properties == null) {
			properties = new HashMap<Comparable<?>, RenderProperties>();
		}
		properties.put(seriesKey, seriesProperties);
	}

	/** @return the properties put for the series key, or null */
	public RenderProperties getProperties(Comparable<?> seriesKey) {
		return properties == null ? null : properties.get(seriesKey);
	}
}
