package rs.zendenix.icmynet.chart.renderer;

import java.util.ArrayList;
import java.util.List;

import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.axis.dynamics.DateAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.Series;

/**
 * Draws a series of sampled values as steps: each datapoint is a level held for its deltaX; a
 * datapoint that starts where the previous one ended is joined to it by a vertical line.
 */
public class XYSampledLineRenderer {

	private ClickType clickType;
	private List<GraphicalData> graphicalData = new ArrayList<GraphicalData>();

	public XYSampledLineRenderer(ClickType clickType) {
		this.clickType = clickType;
	}

	public ClickType getClickType() {
		return clickType;
	}

	/** @return the graphical data of the series at index, made on first use */
	public GraphicalData getGraphicalData(int index) {
		// Grows the list with default entries (black, width 1, opacity 1), so any index is valid.
		while (graphicalData.size() <= index) {
			graphicalData.add(new GraphicalData());
		}
		return graphicalData.get(index);
	}

	/** @return the line of the series within the x axis range, or null if none of it is there */
	public Path draw(Series series, DateAxis x, DecimalAxis y) {
		Path path = null;
		double lo = x.getRangeMin().doubleValue(), hi = x.getRangeMax().doubleValue();
		Long lastEnd = null;
		for (DeltaXDatapoint p : series.getDatapoints()) {
			long from = p.getX().getTime(), to = from + p.getDeltaX();
			// A segment wholly outside the range clears lastEnd, so the next visible segment
			// starts a new subpath.
			if (to < lo || from > hi) {
				lastEnd = null;
				continue;
			}
			// Segment ends are clipped to the visible range before conversion to pixels.
			int x1 = x.toPixel(Math.max(from, lo)), x2 = x.toPixel(Math.min(to, hi));
			int py = y.toPixel(p.getY().doubleValue());
			if (path == null) {
				path = new Path(x1, py);
				// The path is built without a redraw per step; the single redraw comes after the
				// loop.
				path.setRedrawingType(Path.RedrawType.MANUAL);
			} else if (lastEnd == null || from > lastEnd.longValue()) {
				path.moveTo(x1, py);
			} else {
				path.lineTo(x1, py);
			}
			path.lineTo(x2, py);
			lastEnd = Long.valueOf(to);
		}
		if (path != null) {
			path.issueRedraw(true);
		}
		return path;
	}
}
