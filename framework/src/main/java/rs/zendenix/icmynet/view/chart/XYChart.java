/*
 * Keeps datasets grouped by plot in insertion order and turns them into SVG only in render, which
 * the deferred command from draw runs. render throws away the previous svg, divides the widget's
 * height evenly among the plots and gives each plot a translated group. renderPlot first asks
 * every renderer for the layers of every dataset, derives the y range from them and builds both
 * scales. It then draws background, border, zero line, series and axes in that order, so later
 * elements sit on top. Clicks on a plot group and on each series group come back as chart events.
 */
package rs.zendenix.icmynet.view.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.core.Value;
import com.github.gwtd3.api.functions.DatumFunction;
import com.github.gwtd3.api.scales.ContinuousQuantitativeScale;
import com.github.gwtd3.api.scales.LinearScale;
import com.github.gwtd3.api.svg.Axis;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.ChartPlotClickEvent;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;

/**
 * A d3 (SVG) chart of XY datasets over time: its plots are stacked one under the other, each with
 * its own y axis, and share the x axis drawn under the last one. The x axis shows its clip range,
 * a y axis the range of its plot's values widened by its padding. Every renderer draws every
 * dataset. The chart draws after the current event, at its size then, and fires a RenderEndEvent
 * when done; several draw calls before that make one drawing.
 */
public class XYChart extends Widget implements HasClickHandlers {

	/**
	 * Pixel margins around all plots and the gap between neighbouring plots. MARGIN_LEFT leaves
	 * room for the y tick labels and MARGIN_BOTTOM for the x axis under the last plot.
	 */
	private static final int MARGIN_LEFT = 48, MARGIN_RIGHT = 8, MARGIN_TOP = 6, MARGIN_BOTTOM = 18, PLOT_GAP = 8;

	private final List<XYRenderer> renderers = new ArrayList<XYRenderer>();

	/**
	 * Plots keep insertion order here, which is the top-to-bottom order render stacks them in.
	 * ChartPlot does not override equals, so keys match by identity.
	 */
	private final Map<ChartPlot, List<XYDataset>> plots = new LinkedHashMap<ChartPlot, List<XYDataset>>();

	/**
	 * True from draw until the deferred command starts, so repeated draw calls in between schedule
	 * only one render.
	 */
	private boolean drawPending;

	public XYChart() {
		setElement(Document.get().createDivElement());
	}

	public void addRenderer(XYRenderer renderer) {
		renderers.add(renderer);
	}

	public void setCursor(Cursor cursor) {
		getElement().getStyle().setCursor(cursor);
	}

	/** Removes the datasets; the plots stay. */
	public void clearDataOnly() {
		// Only empties each plot's list, so every plot keeps its slot; a plot left without
		// datasets is still drawn, with a y range of -1 to 1.
		for (List<XYDataset> datasets : plots.values()) {
			datasets.clear();
		}
	}

	public void removePlot(ChartPlot plot) {
		plots.remove(plot);
	}

	/** Adds the dataset to the plot, and the plot to the chart when it is not there yet. */
	public void addDataset(XYDataset dataset, ChartPlot plot) {
		// Keys match by identity, so a new ChartPlot built with the same axes becomes a second
		// plot.
		if (!plots.containsKey(plot)) {
			plots.put(plot, new ArrayList<XYDataset>());
		}
		plots.get(plot).add(dataset);
	}

	public void draw() {
		if (drawPending) {
			return;
		}
		drawPending = true;
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				// Cleared before rendering, so a draw called from a RenderEndEvent handler
				// schedules a new pass instead of being dropped.
				drawPending = false;
				render();
				fireEvent(new RenderEndEvent());
			}
		});
	}

	private void render() {
		Selection root = D3.select(this);
		root.selectAll("svg").remove();
		// Example: a 400 by 300 widget with two plots gives width 400 - 48 - 8 = 344 and
		// plotHeight (300 - 6 - 18 - 8) / 2 = 134; integer division drops any remainder.
		int width = getOffsetWidth() - MARGIN_LEFT - MARGIN_RIGHT;
		int plotHeight = plots.isEmpty() ? 0
				: (getOffsetHeight() - MARGIN_TOP - MARGIN_BOTTOM - PLOT_GAP * (plots.size() - 1)) / plots.size();
		// A hidden or too small widget, or a chart with no plots, stays empty; RenderEndEvent
		// still fires after this returns.
		if (width <= 0 || plotHeight <= 0) {
			return;
		}
		Selection svg = root.append("svg").attr("width", getOffsetWidth()).attr("height", getOffsetHeight());
		int top = MARGIN_TOP;
		// Counts down over the plots, so only the final entry gets last = true and with it the x
		// axis.
		int left = plots.size();
		for (Map.Entry<ChartPlot, List<XYDataset>> plot : plots.entrySet()) {
			Selection group = svg.append("g").attr("transform", "translate(" + MARGIN_LEFT + "," + top + ")");
			renderPlot(group, plot.getKey(), plot.getValue(), width, plotHeight, --left == 0);
			top += plotHeight + PLOT_GAP;
		}
	}

	private void renderPlot(Selection group, ChartPlot plot, final List<XYDataset> datasets, int width, int height,
			boolean last) {
		ChartAxis xAxis = plot.getXAxis();
		ChartAxis yAxis = plot.getYAxis();
		DoubleRange xRange = xAxis.getClipRange();
		// One entry per renderer and dataset pair, in the same nested order the drawing loop below
		// walks. The running index there depends on this order.
		List<List<double[][]>> layers = new ArrayList<List<double[][]>>();
		DoubleRange yRange = null;
		for (XYRenderer renderer : renderers) {
			for (XYDataset dataset : datasets) {
				List<double[][]> datasetLayers = renderer.layers(dataset, xRange);
				layers.add(datasetLayers);
				// Each call widens the range carried so far, so the y range covers every
				// renderer's view of every dataset.
				yRange = renderer.valueRange(datasetLayers, yRange);
			}
		}
		// No values at all (null) or all values equal would give an empty y domain. It is widened
		// to the value plus and minus 1, so samples that all equal 5 span 4 to 6.
		if (yRange == null || yRange.getMin() == yRange.getMax()) {
			double value = yRange == null ? 0 : yRange.getMin();
			yRange = new DoubleRange(value - 1, value + 1);
		}
		// Example: a range of 0 to 200 with padding 0.1 gives 20, so the y domain becomes -20 to
		// 220.
		double padding = (yRange.getMax() - yRange.getMin()) * yAxis.getPadding();
		ContinuousQuantitativeScale<?> x = xAxis.getScale().createScale().domain(xRange.getMin(), xRange.getMax())
				.range(0, width);
		// The pixel range runs from height down to 0 because SVG y grows downwards, which puts
		// larger values higher up.
		ContinuousQuantitativeScale<?> y = yAxis.getScale().createScale()
				.domain(yRange.getMin() - padding, yRange.getMax() + padding).range(height, 0);

		// A transparent rect fills the plot so that clicks between the series still land in the
		// group.
		group.append("rect").attr("width", width).attr("height", height).style("fill", "transparent");
		group.on("click", new DatumFunction<Void>() {
			@Override
			public Void apply(Element context, Value d, int index) {
				// Carries the plot's first dataset, or null for a plot without datasets. A click
				// on a series bubbles up to this group too, so it raises both events.
				fireEvent(new ChartPlotClickEvent(datasets.isEmpty() ? null : datasets.get(0)));
				return null;
			}
		});
		// Draws the top and right edges: across the top from the origin, then down the right side.
		// The axes draw the other two edges.
		lines(group.append("path").attr("d", "M0,0H" + width + "V" + height), plot.getNonAxisBorderProperties());
		// The pixel row of value 0. The guide line is drawn only when that row falls inside the
		// plot.
		double zero = y.apply(0).asDouble();
		if (zero >= 0 && zero <= height) {
			lines(group.append("path").attr("d", "M0," + zero + "H" + width), plot.getZeroGuideLineProperties());
		}
		int i = 0;
		for (XYRenderer renderer : renderers) {
			for (XYDataset dataset : datasets) {
				// layers.get(i++) pairs each renderer and dataset with the layers computed for
				// them above. Selection s belongs to the dataset's series s, because layers
				// returns one layer per series in order.
				List<Selection> series = renderer.draw(group, dataset, layers.get(i++), x, y);
				for (int s = 0; s < series.size(); s++) {
					// Created outside the listener so that each series' listener fires the event
					// for its own series.
					final DataSeriesClickEvent event = new DataSeriesClickEvent(dataset.getSeriesByIndex(s));
					series.get(s).on("click", new DatumFunction<Void>() {
						@Override
						public Void apply(Element context, Value d, int index) {
							fireEvent(event);
							return null;
						}
					});
				}
			}
		}
		// Axes are drawn after the series so their lines and labels sit on top.
		drawAxis(group.append("g"), yAxis, y, Axis.Orientation.LEFT);
		if (last) {
			// Shifted down by the plot height so the x axis lies along the bottom edge of the last
			// plot.
			drawAxis(group.append("g").attr("transform", "translate(0," + height + ")"), xAxis, x, Axis.Orientation.BOTTOM);
		}
		// The label must not be null; an empty one draws no text, and any other label is written
		// at the plot's top-left corner.
		if (!yAxis.getLabel().isEmpty()) {
			texts(group.append("text").attr("x", 4).attr("y", 10).text(yAxis.getLabel()), yAxis.getProperties());
		}
	}

	private void drawAxis(Selection group, final ChartAxis axis, ContinuousQuantitativeScale<?> scale,
			Axis.Orientation orientation) {
		// The scale is cast to LinearScale to fit the axis API's signature. The tick count and the
		// tick text come from the ChartAxis.
		group.call(D3.svg().axis().scale(scale.<LinearScale> cast()).orient(orientation).ticks(axis.getNumberOfTicks())
				.tickFormat(new DatumFunction<String>() {
					@Override
					public String apply(Element context, Value d, int index) {
						return axis.getFormat().format(d.asDouble());
					}
				}));
		// Styles the domain path and tick lines that the d3 axis call has just created, so it has
		// to come after that call.
		lines(group.selectAll("path, line"), axis.getProperties());
		texts(group.selectAll("text"), axis.getProperties());
	}

	/** Draws lines with the properties: their colour (black by default), width and opacity. */
	private void lines(Selection selection, RenderProperties properties) {
		selection.style("fill", "none").style("stroke", properties.getStrokeColor() != null ? properties.getStrokeColor() : "#000")
				.style("stroke-width", properties.getStrokeWidth()).style("opacity", properties.getOpacity());
	}

	/** Writes texts in the properties' font; the opacity of lines does not hide them. */
	private void texts(Selection selection, RenderProperties properties) {
		// Text fill is fixed at #333 with no stroke, so axis stroke colours never outline the
		// glyphs.
		selection.style("fill", "#333").style("stroke", "none");
		if (properties.getFontFamily() != null) {
			selection.style("font-family", properties.getFontFamily());
		}
		if (properties.getFontSize() > 0) {
			selection.style("font-size", properties.getFontSize() + "px");
		}
	}

	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		// Handles a DOM click anywhere on the widget, unlike the plot and series events, which the
		// d3 listeners fire.
		return addDomHandler(handler, ClickEvent.getType());
	}

	public HandlerRegistration addDataSeriesClickHandler(DataSeriesClickEvent.Handler handler) {
		return addHandler(handler, DataSeriesClickEvent.TYPE);
	}

	public HandlerRegistration addChartPlotClickHandler(ChartPlotClickEvent.Handler handler) {
		return addHandler(handler, ChartPlotClickEvent.TYPE);
	}

	public HandlerRegistration addRenderEndHandler(RenderEndEvent.Handler handler) {
		return addHandler(handler, RenderEndEvent.TYPE);
	}
}
