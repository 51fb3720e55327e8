/*
 * Builds and redraws a dated area chart inside a UiBinder container, driven as a chain. enter()
 * empties it, addPlot() adds a plot with its own value axis over one shared date axis, and
 * addDataset() attaches data to the newest plot. draw() clips the date axis to a timeframe snapped
 * to five-minute steps, sizes the chart to its container and renders. The chart, its renderer and
 * the date axis outlive enter(), and the handler methods pass listeners straight to the chart.
 */
package rs.zendenix.icmynet.dashboard.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.LinkedList;

import rs.zendenix.icmynet.utility.shared.DateUtils;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.axis.format.DateFormat;
import rs.zendenix.icmynet.view.chart.axis.format.DecimalFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.DateTickScale;
import rs.zendenix.icmynet.view.chart.axis.scale.DecimalTickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.ChartPlotClickEvent;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

public class ChartWrapper extends Composite {
	
	/**
	 * Padding fraction given to every value axis.
	 */
	private static final double CHART_AXIS_PADDING = 0.12;
	/**
	 * Pixels taken off the container's width and height; a 400 by 200 container gives a 370 by 192
	 * chart.
	 */
	private static final int CHART_HORIZONTAL_MARGIN = 30;
	private static final int CHART_VERTICAL_MARGIN = 8;
	/**
	 * Grid step for snapping the clip range; half of it is taken off both ends.
	 */
	private static final int FIVE_MINUTES_IN_MILLIS = 300000;
	private static ChartWrapperUiBinder uiBinder = GWT
		.create(ChartWrapperUiBinder.class);
	@UiField HTMLPanel container;
	private XYChart chart;
	/**
	 * Kept in order so addDataset can target the last plot; emptied by enter().
	 */
	private LinkedList<ChartPlot> plotList;
	/**
	 * Created by the first plot and shared by every later plot, including those added after
	 * enter().
	 */
	private ChartAxis xAxis;

	interface ChartWrapperUiBinder extends UiBinder<Widget, ChartWrapper> {
	}
	
	public ChartWrapper(boolean stackArea) {
		chart = createChart(stackArea);
		plotList = new LinkedList<ChartPlot>();
		initWidget(uiBinder.createAndBindUi(this));
		// container is filled by createAndBindUi, so the chart can only be added after initWidget.
		container.add(chart);
	}
	
	/**
	 * Keeps the renderer and the date axis; only data and plots are dropped.
	 */
	public ChartWrapper enter(){
		chart.clearDataOnly();
		for (ChartPlot plot : plotList) {
			chart.removePlot(plot);
		}
		plotList.clear();
		return this;
	}

	public ChartWrapper addPlot(){
		return addPlot("");
	}
	
	public ChartWrapper addPlot(String label){
		registerPlot(label);
		return this;
	}
	
	/**
	 * Needs a plot added since the last enter(), because getLast on an empty plotList throws
	 * NoSuchElementException.
	 */
	public ChartWrapper addDataset(XYDataset dataSet){
		chart.addDataset(dataSet, plotList.getLast());
		return this;
	}

	/**
	 * Clips to the framework state's current timeframe, and needs a plot to have been added at
	 * least once, since xAxis exists only from then.
	 */
	public void draw() {
		setClipRange(xAxis);
		redraw();
	}

	/** Draws for the given timeframe (the one the data was asked for). */
	public void draw(Timeframe timeframe) {
		// The clip range comes from this timeframe, not from the framework state's current one.
		setClipRange(xAxis, timeframe);
		redraw();
	}
	
	/**
	 * Resizes to the container and renders without touching the clip range.
	 */
	public void redraw(){
		adjustChartDimensions();
		chart.draw();	
	}
	
	public HandlerRegistration addChartClickHandler(ClickHandler handler){
		return chart.addClickHandler(handler);
	}
	
	public HandlerRegistration addDataSeriesClickHandler(DataSeriesClickEvent.Handler handler){
		return chart.addDataSeriesClickHandler(handler);
	}
	
	public HandlerRegistration addChartPlotClickHandler(ChartPlotClickEvent.Handler handler){
		return chart.addChartPlotClickHandler(handler);
	}

	public HandlerRegistration addRenderEndHandler(RenderEndEvent.Handler handler){
		return chart.addRenderEndHandler(handler);
	}

	private ChartPlot registerPlot(String label) {
		ChartPlot plot = createChartPlot(label);
		plotList.addLast(plot);
		return plot;
	}
	
	private XYChart createChart(boolean stackArea) {
		XYChart newChart = new XYChart();
		XYRenderer renderer = null;
		if (stackArea) {
			renderer = new StackAreaRenderer(false, true);
		} else {
			renderer = new AreaRenderer(false, true);
		}
		newChart.addRenderer(renderer);
		newChart.setCursor(Style.Cursor.POINTER);
		return newChart;
	}
	
	private ChartPlot createChartPlot(String label) {
		// A fresh properties object per plot; the date axis keeps the one from the first plot.
		RenderProperties axisProps = DashletPropertiesFactory.createAxisProperties();
		if (xAxis == null) {
			xAxis = makeXAxis(axisProps);
		}
		ChartPlot newPlot = new ChartPlot(xAxis, makeYAxis(axisProps, label));
		newPlot.setNonAxisBorderProperties(DashletPropertiesFactory.createNonAxisProperties());
		newPlot.setZeroGuideLineProperties(DashletPropertiesFactory.createZeroGuideProperties());
		return newPlot;
	}
	
	public void adjustChartDimensions(){
		chart.setWidth(getChartWidth() + "px");
		chart.setHeight(getChartHeight() + "px");
	}
	
	private ChartAxis makeYAxis(RenderProperties axisProperties, String label) {
		ChartAxis yAxis = new ChartAxis(label);
		yAxis.setFormat(new DecimalFormat());
		yAxis.setScale(new DecimalTickScale());
		yAxis.setProperties(axisProperties);
		yAxis.setNumberOfTicks(4);
		yAxis.setPadding(CHART_AXIS_PADDING);
		return yAxis;
	}
	
	private ChartAxis makeXAxis(RenderProperties axisProperties) {
		ChartAxis xAxis = new ChartAxis("");
		xAxis.setNumberOfTicks(6);
		xAxis.setFormat(new DateFormat());
		xAxis.setScale(new DateTickScale());
		xAxis.setProperties(axisProperties);
		// Gives a new axis a clip range at once, taken from the framework state's timeframe.
		setClipRange(xAxis);
		return xAxis;
	}

	private void setClipRange(ChartAxis xAxis) {
		setClipRange(xAxis, Framework.getState().getTimeframe());
	}

	private void setClipRange(ChartAxis xAxis, Timeframe timeframe) {
		// If ceilAndSubtract ceils to the five-minute grid and removes half a step, and
		// roundAndSubtract does the same after rounding, a 10:01 to 11:03 timeframe clips to
		// 10:02:30 to 11:02:30.
		Date start = DateUtils.ceilAndSubtract(timeframe.getStart(), FIVE_MINUTES_IN_MILLIS, FIVE_MINUTES_IN_MILLIS / 2);
		Date end = DateUtils.roundAndSubtract(timeframe.getEnd(), FIVE_MINUTES_IN_MILLIS, FIVE_MINUTES_IN_MILLIS / 2);
		xAxis.setClipRange(new DoubleRange(start.getTime(), end.getTime()));
	}
	
	/**
	 * A container not yet laid out reports 0, giving -8 here and -30 for the width.
	 */
	private int getChartHeight(){
		int offsetHeight = container.getOffsetHeight() - 
			CHART_VERTICAL_MARGIN;
		return offsetHeight;
	}
	
	private int getChartWidth(){
		int offsetWidth = container.getOffsetWidth() - 
			CHART_HORIZONTAL_MARGIN; 
		return offsetWidth;
	}
}
