package rs.zendenix.icmynet.view.chart.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.scales.ContinuousQuantitativeScale;

import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

/**
 * Draws each series of a dataset as a line, over an area when its properties have a fill colour.
 * A sample covers x to x + dx: a stepped renderer draws it flat over that span, otherwise the
 * line joins the samples at their x. A zero-based renderer keeps y = 0 in the value range.
 */
public abstract class XYRenderer {

	/**
	 * Indexes into each point array built by layers().
	 */
	private static final int X = 0, BOTTOM = 1, TOP = 2, DX = 3;

	private final boolean stepped;

	private final boolean zeroBased;

	protected XYRenderer(boolean stepped, boolean zeroBased) {
		this.stepped = stepped;
		this.zeroBased = zeroBased;
	}

	/**
	 * @param tops per x, the top reached by the dataset's series placed before this one
	 * @return the bottom and the top of a sample's area
	 */
	protected abstract double[] place(Map<Double, Double> tops, double x, double y);

	/** @return per series of the dataset, its samples inside xRange as {x, bottom, top, dx} */
	public List<double[][]> layers(XYDataset dataset, DoubleRange xRange) {
		List<double[][]> layers = new ArrayList<double[][]>();
		// Shared by all series of the dataset, so a stacking place() sees the tops of earlier
		// series. It is keyed by exact x, so only samples at equal x stack.
		Map<Double, Double> tops = new HashMap<Double, Double>();
		for (XYSeries series : dataset.getAllSeries()) {
			List<double[]> points = new ArrayList<double[]>();
			for (XYSample sample : series.getValues()) {
				double x = sample.getX().getTime();
				// Both ends are included. Skipped samples add nothing to tops.
				if (x >= xRange.getMin() && x <= xRange.getMax()) {
					double[] place = place(tops, x, sample.getY());
					points.add(new double[] { x, place[0], place[1], sample.getDx() });
				}
			}
			// Added even when empty, so layer i stays series i for draw().
			layers.add(points.toArray(new double[points.size()][]));
		}
		return layers;
	}

	/** @return range (null for none yet) widened to the layers' values, and to 0 when zero-based */
	public DoubleRange valueRange(List<double[][]> layers, DoubleRange range) {
		// Without an incoming range, the max and -max start values let the first value set both
		// ends; zero-based starts both at 0 instead. An incoming range is widened as it is, and 0
		// is not added to it.
		double min = range != null ? range.getMin() : zeroBased ? 0 : Double.MAX_VALUE;
		double max = range != null ? range.getMax() : zeroBased ? 0 : -Double.MAX_VALUE;
		for (double[][] layer : layers) {
			for (double[] point : layer) {
				min = Math.min(min, Math.min(point[BOTTOM], point[TOP]));
				max = Math.max(max, Math.max(point[BOTTOM], point[TOP]));
			}
		}
		// With no values and no range to start from, min > max, so the incoming range comes back
		// unchanged (null stays null).
		return min > max ? range : new DoubleRange(min, max);
	}

	/** @return per series, the group its line and area were drawn in */
	public List<Selection> draw(Selection plot, XYDataset dataset, List<double[][]> layers,
			ContinuousQuantitativeScale<?> x, ContinuousQuantitativeScale<?> y) {
		List<Selection> groups = new ArrayList<Selection>();
		for (int i = 0; i < layers.size(); i++) {
			double[][] points = layers.get(i);
			RenderProperties properties = dataset.getProperties(dataset.getSeriesByIndex(i).getKey());
			if (properties == null) {
				properties = new RenderProperties();
			}
			// Opacity on the group fades the line and the area together.
			Selection group = plot.append("g").style("opacity", properties.getOpacity());
			String line = path(points, TOP, false, x, y);
			// The area is appended first, so it lies under the line: top edge forward, bottom edge
			// backwards, closed by Z.
			if (properties.getFillColor() != null && points.length > 0) {
				group.append("path").attr("d", line + path(points, BOTTOM, true, x, y) + "Z")
						.style("fill", properties.getFillColor()).style("stroke", "none");
			}
			group.append("path").attr("d", line).style("fill", "none")
					.style("stroke", properties.getStrokeColor() != null ? properties.getStrokeColor() : "#333")
					.style("stroke-width", properties.getStrokeWidth());
			groups.add(group);
		}
		return groups;
	}

	/** The SVG path along one edge (top or bottom) of the points, backwards to close an area. */
	private String path(double[][] points, int edge, boolean backwards, ContinuousQuantitativeScale<?> x,
			ContinuousQuantitativeScale<?> y) {
		StringBuilder d = new StringBuilder();
		for (int i = 0; i < points.length; i++) {
			double[] point = points[backwards ? points.length - 1 - i : i];
			double from = x.apply(point[X]).asDouble();
			double to = x.apply(point[X] + point[DX]).asDouble();
			// Only the first forward point moves the pen; a backward edge continues the top edge
			// with L.
			d.append(d.length() == 0 && !backwards ? "M" : "L").append(stepped && backwards ? to : from).append(',')
					.append(y.apply(point[edge]).asDouble());
			// Example with identity scales, points at x 0 and 10, dx 10, tops 5 and 8: forward
			// gives "M0,5H10L10,8H20"; bottom 0 backwards gives "L20,0H10L10,0H0".
			if (stepped) {
				d.append('H').append(backwards ? from : to);
			}
		}
		return d.toString();
	}
}
