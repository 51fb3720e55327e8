package rs.zendenix.icmynet.chart.data;

import java.util.ArrayList;
import java.util.List;

import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.axis.dynamics.DateAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.renderer.XYSampledLineRenderer;

/**
 * Series drawn on one pair of axes by a renderer, over a background. The chart draws it; render()
 * applies the renderer's graphical data again to the drawn lines (a new highlight).
 */
public class Dataset {

	private DateAxis xAxis;
	private DecimalAxis yAxis;
	private XYSampledLineRenderer renderer;
	private String backgroundColor;
	private List<Series> series = new ArrayList<Series>();
	/**
	 * Indexed like series and like the renderer's graphical data; an entry is null where the
	 * series had nothing in range.
	 */
	private List<Path> paths = new ArrayList<Path>();

	public Dataset(DateAxis xAxis, DecimalAxis yAxis, XYSampledLineRenderer renderer) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.renderer = renderer;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void addSeries(Series s) {
		series.add(s);
	}

	public List<Series> getSeries() {
		// The live list: additions through it are seen by the chart.
		return series;
	}

	public XYSampledLineRenderer getRenderer() {
		return renderer;
	}

	public DateAxis getXAxis() {
		return xAxis;
	}

	public DecimalAxis getYAxis() {
		return yAxis;
	}

	/** The lines the chart drew last, one per series (null where a series shows nothing). */
	public List<Path> getPaths() {
		return paths;
	}

	/**
	 * Reapplies the stroke settings of graphical data i to path i, so these indexes must stay
	 * aligned. Null paths are skipped.
	 */
	public void render() {
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i) != null) {
				renderer.getGraphicalData(i).applyTo(paths.get(i));
			}
		}
	}
}
