/*
 * Draws a grouped bar chart with d3. For each Data item, an x-axis band holds two adjacent bars,
 * left and right values, over a shared linear y axis running from zero to the largest value. draw
 * takes the pixel size to use: it clears the inner group, resizes the SVG, rebuilds scales and
 * axes for that size, sets the domains from the data, and appends the axes and bars. One tooltip
 * div on the page root shows a bar's formatted value next to the pointer. Label click handlers
 * attach to the x axis created by the latest draw.
 */
package rs.zendenix.icmynet.dashboard.client.chart;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.arrays.Array;
import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.core.Value;
import com.github.gwtd3.api.functions.DatumFunction;
import com.github.gwtd3.api.scales.LinearScale;
import com.github.gwtd3.api.scales.OrdinalScale;
import com.github.gwtd3.api.svg.Axis;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.Collection;

import rs.zendenix.icmynet.view.commons.util.MetricsUtil;

/**
 * Data is presented as two parallel vertical bars per label.
 */
public class VerticalBarChart extends SimplePanel {

	/**
	 * The inner plot area is the SVG size minus these margins; the constructor's group translate
	 * uses the left and top values 50 and 20.
	 */
	private static final int MARGIN_TOP = 20;
	private static final int MARGIN_BOTTOM = 50;
	private static final int MARGIN_LEFT = 50;
	private static final int MARGIN_RIGHT = 25;
	private static final int TICKS_COUNT = 6;

	private OrdinalScale xScale;
	private LinearScale yScale;
	private Axis xAxis;
	private Axis yAxis;
	private Selection svg;
	private Selection mainGroup;
	private int width;
	private int height;
	private Selection xAxisSelection;
	private Selection yAxisSelection;
	/**
	 * Appended to the RootPanel rather than to this widget, so it is placed with the pointer's
	 * client coordinates; each chart instance creates its own.
	 */
	private Selection tooltip;

	public interface Bundle extends ClientBundle {

		Bundle INSTANCE = GWT.create(Bundle.class);

		@Source("resources/bar-chart.css")
		Css css();

	}

	private Css css = Bundle.INSTANCE.css();

	public interface Css extends CssResource {
		String x();

		String y();

		String axis();

		String leftBar();

		String rightBar();

		String tooltip();
	}

	public VerticalBarChart() {
		css.ensureInjected();

		this.svg = D3.select(this).append("svg");
		this.mainGroup = svg.append("g").attr("transform", "translate(50,20)");

		this.tooltip = D3.select(RootPanel.get()).append("div")
				.attr("class", css.tooltip());

		setSize("100%", "100%");
	}

	/**
	 * Example: a width of 600 gives 525 and a height of 300 gives 230.
	 */
	public int getInnerWidth() {
		return width - MARGIN_LEFT - MARGIN_RIGHT;
	}

	public int getInnerHeight() {
		return height - MARGIN_TOP - MARGIN_BOTTOM;
	}

	/**
	 * Scales must be built first, since the axes use them; the y axis inner ticks get the negative
	 * inner width so they reach across the plot as grid lines.
	 */
	private void prepareAxes() {

		prepareScales();

		this.xAxis = D3.svg().axis().scale(xScale).orient(Axis.Orientation.BOTTOM);

		this.yAxis = D3
				.svg()
				.axis()
				.scale(yScale)
				.orient(Axis.Orientation.LEFT)
				.tickFormat(new DatumFunction<String>() {
					@Override
					public String apply(Element context, Value d, int index) {
						return MetricsUtil.format(d.asDouble(), true);
					}
				}).ticks(TICKS_COUNT).innerTickSize(-getInnerWidth());
	}

	private void prepareScales() {
		// The y range runs from the inner height down to 0 because SVG y grows downward, so larger
		// values sit higher; the x bands use padding 0.5 and outer padding 0.2.
		this.yScale = D3.scale.linear().range(
				Array.fromInts(getInnerHeight(), 0));
		this.xScale = D3.scale.ordinal().rangeRoundBands(
				Array.fromInts(0, getInnerWidth()), 0.5, 0.2);
	}

	public void draw(Collection<Data> chartDataCollection, int width,
			int height) {

		mainGroup.html((String) null);

		setDimensions(width, height);
		prepareAxes();

		String[] ordinalDomain = new String[chartDataCollection.size()];
		int indx = 0;

		// maxBar starts at 0, so the y domain always begins at zero and negative values never
		// lower it.
		double maxBar = 0;
		for (Data data : chartDataCollection) {
			
			if (data.getLeftBarValue() > maxBar) {
				maxBar = data.getLeftBarValue();
			}
			if (data.getRightBarValue() > maxBar) {
				maxBar = data.getRightBarValue();
			}
			ordinalDomain[indx++] = data.getLabelText();

		}

		this.xScale.domain(ordinalDomain);
		this.yScale.domain(Array.fromDoubles(0, maxBar));

		drawAxes();
		for (Data data : chartDataCollection) {
			appendLeftBar(data);
			appendRightBar(data);

		}

	}

	private void drawAxes() {

		this.xAxisSelection = mainGroup.append("g")
				.attr("class", css.x() + " " + css.axis())
				.attr("transform", "translate(0," + getInnerHeight() + ")")
				.call(xAxis);
		// Tick labels matched by :nth-child(even) are pushed down 1.8em, so neighboring labels
		// alternate between two rows.
		xAxisSelection.selectAll("g").filter(":nth-child(even)").select("text")
				.attr("dy", "1.8em");

		this.yAxisSelection = mainGroup.append("g")
				.attr("class", css.y() + " " + css.axis()).call(yAxis);
		yAxisSelection.selectAll("text").attr("dx", "-0.2em");

	}

	/**
	 * Only stores the size and resizes the SVG; the scales pick up these values on the next draw.
	 */
	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		if (this.svg != null) {
			this.svg.attr("width", width).attr("height", height);
		}
	}

	/**
	 * Each bar is half the band minus 1 px, and the right bar starts half a band plus 1 px after
	 * the left. Example: a band of 40 gives a left bar at x with width 19 and a right bar at x+21,
	 * leaving 2 px between them. Height is the inner height minus y(value), so the bar reaches
	 * down to the baseline.
	 */
	private void appendLeftBar(final Data data) {
		mainGroup.append("rect")
				.attr("class", css.leftBar())
				.attr("x", this.xScale.apply(data.labelText).asDouble())
				.attr("width", Math.round(this.xScale.rangeBand() / 2) - 1)
				.attr("y",
						this.yScale.apply(data.getLeftBarValue()).asDouble())
				.attr("height",
						getInnerHeight()
								- this.yScale.apply(data.getLeftBarValue())
										.asDouble())
				.on("mousemove", createMouseOverHandler(data, true))
				.on("mouseout", new DatumFunction<Void>() {
					@Override
					public Void apply(Element context, Value d, int index) {

						tooltip.style("opacity", 0.0);
						return null;
					}
				});
	}

	private void appendRightBar(Data data) {
		mainGroup
				.append("rect")
				.attr("class", css.rightBar())
				.attr("x",
						this.xScale.apply(data.labelText).asDouble()
								+ Math.round((this.xScale.rangeBand() / 2))
								+ 1)
				.attr("width", Math.round(this.xScale.rangeBand() / 2) - 1)
				.attr("y",
						this.yScale.apply(data.getRightBarValue()).asDouble())
				.attr("height",
						getInnerHeight()
								- this.yScale.apply(data.getRightBarValue())
										.asDouble())
				.on("mousemove", createMouseOverHandler(data, false))
				.on("mouseout", new DatumFunction<Void>() {
					@Override
					public Void apply(Element context, Value d, int index) {

						tooltip.style("opacity", 0.0);
						return null;
					}
				});
	}

	/**
	 * On each mousemove the tooltip moves to 5 px right of and 20 px above the pointer; mouseout
	 * only sets its opacity to 0, and the div stays on the page.
	 */
	private DatumFunction<Void> createMouseOverHandler(final Data data,
			final boolean isLeftBar) {
		return new DatumFunction<Void>() {
			@Override
			public Void apply(Element context, Value d, int index) {

				tooltip.style("opacity", .9)
						.text(MetricsUtil.format(isLeftBar ? data
								.getLeftBarValue() : data.getRightBarValue(),
								true))
						.style("top", (D3.event().getClientY() - 20) + "px")
						.style("left", (D3.event().getClientX() + 5) + "px");
				return null;
			}
		};
	}

	/**
	 * Binds to the current x-axis tick texts and passes each label's datum text; before any draw
	 * it does nothing, and a later draw replaces the axis, so the handler must be added again.
	 */
	public void addLabelClickHandler(final LabelClickHandler clickHandler) {
		if (this.xAxisSelection == null) {
			return;
		}
		this.xAxisSelection.selectAll("text").on("click",
				new DatumFunction<Void>() {
					@Override
					public Void apply(Element context, Value d, int index) {
						clickHandler.onClick(d.asString());
						return null;
					}
				});
	}

	/**
	 * labelText is read directly by the bar methods and through its getter for the ordinal domain.
	 */
	public static class Data {

		private String labelText;
		private double leftBarValue;
		private double rightBarValue;

		public Data() {

		}

		public Data(String labelText, double leftBarValue, double rightBarValue) {
		
			this.labelText = labelText;
			this.leftBarValue = leftBarValue;
			this.rightBarValue = rightBarValue;
		}

		public String getLabelText() {
			return labelText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}

		public double getLeftBarValue() {
			return leftBarValue;
		}

		public void setLeftBarValue(double leftBarValue) {
			this.leftBarValue = leftBarValue;
		}

		public double getRightBarValue() {
			return rightBarValue;
		}

		public void setRightBarValue(double rightBarValue) {
			this.rightBarValue = rightBarValue;
		}

	}

	public interface LabelClickHandler {
		public void onClick(String s);
	}

}
