/*
 * Draws an interactive line chart into one DrawingArea and rebuilds it from scratch on each
 * render. render draws in layers: dataset backgrounds, then the grid and axes of every pair, then
 * the series paths, so later shapes sit on top. Before drawing, it fits each y axis to the points
 * inside the current x range. The three mouse handlers form one drag. `selection` is non-null only
 * between mouse down and mouse up. The first pair's x axis turns pixels into values. Pairs and
 * datasets must be added before render is called.
 */
package rs.zendenix.icmynet.chart;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.List;

import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.Line;
import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.Rectangle;
import org.vaadin.gwtgraphics.client.shape.Text;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.AxisPair;
import rs.zendenix.icmynet.chart.axis.dynamics.DateAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.ClipEvent;
import rs.zendenix.icmynet.chart.event.DataClickEvent;

/**
 * A line chart on gwt-graphics: axis pairs stacked by the origins of their y axes, datasets drawn
 * on them. Dragging across the plot clips the x axes to the dragged range (ClipEvent); a click on a
 * series fires DataClickEvent.
 */
public class Chart extends Composite {

	private static final String GRID_COLOR = "#cccccc";

	private DrawingArea area;
	private List<AxisPair> axisPairs = new ArrayList<AxisPair>();
	private List<Dataset> datasets = new ArrayList<Dataset>();
	/**
	 * While null, dragging is disabled.
	 */
	private SelectionType selectionType;
	private Rectangle selection;
	private int dragStart;

	public Chart(int width, int height) {
		area = new DrawingArea(width, height);
		initWidget(area);
		area.addMouseDownHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				int x = event.getRelativeX(area.getElement());
				AbstractAxis xAxis = getXAxis();
				// A drag starts only within the pixel span of the first x axis; with no pairs
				// getXAxis is null and nothing happens.
				if (selectionType == null || xAxis == null || x < xAxis.getOrigin().getX()
						|| x > xAxis.getOrigin().getX() + xAxis.getLength()) {
					return;
				}
				// Stops the browser's default mouse-down action, such as text selection, during
				// the drag.
				event.preventDefault();
				dragStart = x;
				selection = new Rectangle(x, 0, 0, area.getHeight());
				selection.setFillColor("#3366cc");
				selection.setFillOpacity(0.2);
				selection.setStrokeWidth(0);
				area.add(selection);
			}
		});
		area.addMouseMoveHandler(new MouseMoveHandler() {
			public void onMouseMove(MouseMoveEvent event) {
				if (selection != null) {
					int x = clamp(event.getRelativeX(area.getElement()));
					// Works in either direction: with dragStart 200 and x 150, the rectangle
					// starts at 150 and is 50 wide.
					selection.setX(Math.min(x, dragStart));
					selection.setWidth(Math.abs(x - dragStart));
				}
			}
		});
		area.addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				if (selection == null) {
					return;
				}
				// Removed before the short-drag check, so a plain click also clears the rectangle.
				area.remove(selection);
				selection = null;
				int x = clamp(event.getRelativeX(area.getElement()));
				// Moves under 3 pixels, such as 200 to 202, count as a click and clip nothing.
				if (Math.abs(x - dragStart) < 3) {
					return;
				}
				// Values come from the first x axis and are applied to every DateAxis, so all
				// pairs show the same time range; other x axes keep theirs.
				double from = getXAxis().toValue(Math.min(x, dragStart)), to = getXAxis().toValue(Math.max(x, dragStart));
				for (AxisPair pair : axisPairs) {
					if (pair.getX() instanceof DateAxis) {
						((DateAxis) pair.getX()).setRange(from, to);
					}
				}
				// Redrawn before the event fires, so listeners see the new ranges.
				render();
				fireEvent(new ClipEvent());
			}
		});
	}

	public void addAxisPair(AxisPair pair) {
		axisPairs.add(pair);
	}

	public void addAxisPair(AbstractAxis x, AbstractAxis y) {
		addAxisPair(new AxisPair(x, y));
	}

	public void setSelectionType(SelectionType selectionType) {
		this.selectionType = selectionType;
	}

	public HandlerRegistration addDataClickHandler(DataClickEvent.Handler handler) {
		return addHandler(handler, DataClickEvent.TYPE);
	}

	public HandlerRegistration addClipHandler(ClipEvent.Handler handler) {
		return addHandler(handler, ClipEvent.TYPE);
	}

	/** Shows the x axes' full ranges again; redraws when asked. */
	public void resetClip(boolean redraw) {
		for (AxisPair pair : axisPairs) {
			if (pair.getX() instanceof DateAxis) {
				((DateAxis) pair.getX()).resetRange();
			}
		}
		if (redraw) {
			render();
		}
	}

	public void clearDatasets() {
		datasets.clear();
	}

	public void addDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	/**
	 * Returns the live list; changes show on the next render.
	 */
	public List<Dataset> getDatasets() {
		return datasets;
	}

	public void setHeight(int height) {
		area.setHeight(height);
	}

	public void render() {
		area.clear();
		for (Dataset dataset : datasets) {
			// Fitting first means drawAxes below uses the fitted y ticks.
			fitY(dataset);
			AbstractAxis x = dataset.getXAxis(), y = dataset.getYAxis();
			if (dataset.getBackgroundColor() != null) {
				// Pixel y grows downward, so the top of the plot is the origin minus the axis
				// length.
				Rectangle bg = new Rectangle(x.getOrigin().getX(), y.getOrigin().getY() - y.getLength(), x.getLength(), y.getLength());
				bg.setFillColor(dataset.getBackgroundColor());
				bg.setStrokeWidth(0);
				area.add(bg);
			}
		}
		for (AxisPair pair : axisPairs) {
			drawAxes(pair.getX(), pair.getY());
		}
		for (int d = 0; d < datasets.size(); d++) {
			Dataset dataset = datasets.get(d);
			// Rebuilt on each render; null paths are kept too, so index s always matches the
			// series index.
			dataset.getPaths().clear();
			for (int s = 0; s < dataset.getSeries().size(); s++) {
				Path path = dataset.getRenderer().draw(dataset.getSeries().get(s), dataset.getXAxis(), dataset.getYAxis());
				dataset.getPaths().add(path);
				if (path != null) {
					// Final copies of the loop indices for the click handler.
					final int datasetIndex = d, seriesIndex = s;
					path.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							fireEvent(new DataClickEvent(datasetIndex, seriesIndex));
						}
					});
					area.add(path);
				}
			}
			dataset.render();
		}
	}

	/** Fits the dataset's y axis to its values within the x range. */
	private void fitY(Dataset dataset) {
		DateAxis x = dataset.getXAxis();
		// Start inverted so the first matching point sets both bounds.
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		double from = x.getRangeMin().doubleValue(), to = x.getRangeMax().doubleValue();
		for (Series series : dataset.getSeries()) {
			for (DeltaXDatapoint p : series.getDatapoints()) {
				long start = p.getX().getTime();
				// A point covers start..start+deltaX and counts if it overlaps the range: with
				// range 1000..2000, start 900 and delta 200 is included.
				if (start + p.getDeltaX() >= from && start <= to) {
					lo = Math.min(lo, p.getY().doubleValue());
					hi = Math.max(hi, p.getY().doubleValue());
				}
			}
		}
		// No point in range: the axis falls back to 0..1.
		if (lo > hi) {
			lo = 0;
			hi = 1;
		}
		dataset.getYAxis().fit(lo, hi);
	}

	private void drawAxes(AbstractAxis x, AbstractAxis y) {
		int ox = x.getOrigin().getX(), oy = y.getOrigin().getY();
		for (double v : y.getTicks()) {
			int py = y.toPixel(v);
			area.add(line(ox, py, ox + x.getLength(), py, GRID_COLOR));
			// Tick mark 4 pixels left of the axis; the label ends 6 pixels left and is shifted 4
			// down to sit level with the tick.
			area.add(line(ox - 4, py, ox, py, "black"));
			area.add(text(ox - 6, py + 4, y.format(v), "end"));
		}
		// A DateAxis without limits gets no x ticks or grid.
		if (!(x instanceof DateAxis) || ((DateAxis) x).hasLimits()) {
			for (double v : x.getTicks()) {
				int px = x.toPixel(v);
				area.add(line(px, oy, px, oy - y.getLength(), GRID_COLOR));
				area.add(line(px, oy, px, oy + 4, "black"));
				area.add(text(px, oy + 16, x.format(v), "middle"));
			}
		}
		area.add(line(ox, oy, ox + x.getLength(), oy, "black"));
		area.add(line(ox, oy, ox, oy - y.getLength(), "black"));
		area.add(text(ox + 4, oy - y.getLength() + 12, y.getName(), "start"));
		area.add(text(ox + x.getLength(), oy + 30, x.getName(), "end"));
	}

	private AbstractAxis getXAxis() {
		return axisPairs.isEmpty() ? null : axisPairs.get(0).getX();
	}

	private int clamp(int x) {
		AbstractAxis xAxis = getXAxis();
		// For origin x 50 and length 400, a pixel of 500 becomes 450. It needs a pair, which
		// exists whenever a drag is active.
		return Math.max(xAxis.getOrigin().getX(), Math.min(x, xAxis.getOrigin().getX() + xAxis.getLength()));
	}

	private static Line line(int x1, int y1, int x2, int y2, String color) {
		Line line = new Line(x1, y1, x2, y2);
		line.setStrokeColor(color);
		return line;
	}

	private static Text text(int x, int y, String s, String anchor) {
		Text text = new Text(x, y, s == null ? "" : s);
		text.setFontSize(10);
		text.setFillColor("black");
		text.setStrokeWidth(0);
		// SVG text-anchor sets whether x is the start, middle or end of the text.
		text.getElement().setAttribute("text-anchor", anchor);
		return text;
	}
}
