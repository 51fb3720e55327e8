/*
 * Renders a list of ChartSlice values as an SVG donut with d3. Each slice gets an arc whose angle
 * is proportional to its value, followed by a white gap arc, and a centered text shows the total.
 * drawChartData is the entry point: it clears the previous drawing, writes the center text, and
 * then draws either an empty ring (zero total) or the slices. Slices under 2% of the total can
 * optionally be folded into one gray Others slice. Hovering a slice redraws it with a larger outer
 * radius and shows its share in the center, and leaving it restores the arc and the earlier text.
 */
package rs.zendenix.icmynet.dashboard.client.chart;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.core.Value;
import com.github.gwtd3.api.functions.DatumFunction;
import com.github.gwtd3.api.svg.Arc;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.dashboard.client.chart.resources.ChartBundle;
import rs.zendenix.icmynet.view.commons.util.MetricsUtil;

public class DonutChart extends SimplePanel {

	public static final String OTHERS_COLOR = "#CCCCCC";

	private static final String EMPTY_DONUT_COLOR = "#D0E4F6";

	private static final double TWO_PI = 2 * Math.PI;

	/**
	 * The normal arc's outer radius lies this many pixels inside the SVG edge, leaving room for
	 * the hover arc, which reaches the full radius.
	 */
	private static final int SELECTION_DELTA = 5;

	/**
	 * The width in radians of the white arc drawn after each slice; calcTotalSliceGap reserves one
	 * such gap per slice out of the full turn.
	 */
	private static final double SLICE_GAP = 0.031415926535897934;

	// Defines the minimal part of total area that a value must occupy.
	// If we have a value that is less then that threshold, its size will be
	// adjusted to some greater value. In this class, it is taken that this
	// threshold means that group of values called "others" must occupy at least
	// 2% of chart area.
	// In order for this to work, groupOthers variable must be true.
	private static final double SLICE_SIZE_THRESHOLD = 0.02;

	private Arc arcNormal;

	private Arc arcHover;

	private Selection svg;

	private Selection chartGroup;

	private Selection txtElement;

	private int svgWidth;

	private int svgHeight;

	ChartBundle bundle = ChartBundle.INSTANCE;

	/**
	 * Cleared and refilled by prepareDataWithOthers on each grouped draw; getSlicesInOthers hands
	 * out this same list.
	 */
	private List<ChartSlice> slicesInOthers = new LinkedList<ChartSlice>();

	private String otherCategoryInfoText;

	/**
	 * Assigned only when a draw produces an Others slice; a later draw without one leaves the
	 * previous value in place.
	 */
	private ChartSlice othersSlice;

	private boolean groupOthers;

	private boolean showPercentage = true;

	private int fontSizeInPx = 20;

	private boolean forceFontSize = false;

	private boolean showTotal = true;

	/**
	 * The list exactly as passed to the last drawChartData call, before any grouping.
	 */
	private List<ChartSlice> chartData;

	public DonutChart(int radius, int thickness, String otherText) {
		this(radius, thickness, otherText, true);
	}

	public DonutChart(int radius, int thickness, boolean groupOthers) {
		this(radius, thickness, "Others", groupOthers);
	}

	public DonutChart(int radius, int thickness, String otherText,
			boolean groupOthers) {
		super();

		this.otherCategoryInfoText = otherText;
		this.groupOthers = groupOthers;

		// The SVG is a square with side twice the radius, and the chart group is translated to its
		// center because d3 arcs are drawn around the origin.
		svgWidth = 2 * radius;
		svgHeight = 2 * radius;

		bundle.css().ensureInjected();

		// Example: radius 100 and thickness 20 give a normal arc from radius 75 to 95 and a hover
		// arc from 75 to 100, so hovering only grows the slice outward.
		arcNormal = createArc(radius - thickness - SELECTION_DELTA, radius
				- SELECTION_DELTA);
		arcHover = createArc(radius - thickness - SELECTION_DELTA, radius);

		svg = D3.select(this).append("svg").attr("width", svgWidth)
				.attr("height", svgHeight);

		chartGroup = svg
				.append("g")
				.attr("transform",
						"translate(" + svgWidth / 2 + "," + svgHeight / 2 + ")");

		// The text is appended to the svg itself, not to the centered group, so setTextValue
		// positions it with absolute x and y.
		txtElement = svg.append("text");

	}

	private static Arc createArc(double innerRadius, double outerRadius) {
		return D3.svg().arc().innerRadius(innerRadius).outerRadius(outerRadius);
	}

	/**
	 * The center text shows the sum of the raw values, computed before any Others grouping; with
	 * showTotal off it is cleared to an empty string.
	 */
	public void drawChartData(List<ChartSlice> data) {
		this.chartData = data;
		clearChartData();
		String centerString = "";
		if (showTotal) {
			centerString = MetricsUtil.format(getTotal(data));
		}
		setTextValue(centerString);

		// nothing to share out (no slices, or all 0): an empty ring, not NaN angles
		if (getTotal(data) == 0) {
			drawEmptyChart();
		} else {
			draw(data);
		}

	}

	/**
	 * The text is repositioned and resized on every call, including each hover; the y offset of 8
	 * px moves the baseline below the center line.
	 */
	private void setTextValue(String totalCount) {

		txtElement.text(totalCount).attr("font-family", "Tahoma")
				.attr("fill", "#445566").attr("x", svgWidth / 2)
				.attr("y", svgHeight / 2 + 8).attr("text-anchor", "middle");

		int textLength = totalCount.length();

		txtElement.attr("font-size", calcFontSize(textLength));

	}

	/**
	 * With the default 20 px, a 5-character text gets 17 px, 6 or more characters get 16 px, and
	 * shorter texts such as "45%" keep 20 px; forcing skips the reduction.
	 */
	private int calcFontSize(int textLength) {
		if (forceFontSize) {
			return fontSizeInPx;
		}
		if (textLength > 5) {
			return fontSizeInPx - 4;
		} else if (5 == textLength) {
			return fontSizeInPx - 3;
		} else {
			return fontSizeInPx;
		}
	}

	private double getTotal(List<ChartSlice> data) {
		double total = 0;
		for (ChartSlice slice : data) {
			total = total + slice.getValue();
		}
		return total;
	}

	/**
	 * Angles start at 0 and each slice is followed by a gap, so n slices use n gaps, which matches
	 * the budget from calcTotalSliceGap.
	 */
	private void draw(List<ChartSlice> data) {

		chartGroup.attr("cursor", "pointer");

		double startAngle = 0;

		if (groupOthers) {
			data = prepareDataWithOthers(data);
		}

		// The total is recomputed after grouping, because a raised Others slice can make it larger
		// than the raw total.
		double total = getTotal(data);

		double totalSliceGap = calcTotalSliceGap(data);

		for (ChartSlice slice : data) {

			startAngle = appendSliceToChart(startAngle, slice, total,
					totalSliceGap);

			// paint the slice-gap
			startAngle = appendGapToChart(startAngle);

		}
	}

	/**
	 * A single slice gets no gap budget and fills the whole ring; the gap appended after it is
	 * clamped by appendGapToChart to zero width.
	 */
	private double calcTotalSliceGap(List<ChartSlice> data) {
		// no gap if only 1 element
		if (data.size() < 2) {
			return 0;
		}
		return data.size() * SLICE_GAP;
	}

	/**
	 * Example: values 50, 49, 0.5 and 0.5 (total 100). Each 0.5 is under 2%, so both merge into
	 * Others with 1. That sum is still under 2%, so it is raised to 2, and the ring is drawn
	 * against 101. Zero values land in slicesInOthers but add nothing, and Others is appended
	 * last.
	 */
	private List<ChartSlice> prepareDataWithOthers(List<ChartSlice> data) {
		List<ChartSlice> newData = new LinkedList<ChartSlice>();
		double total = getTotal(data);
		double othersSumValue = 0;
		slicesInOthers.clear();

		for (ChartSlice slice : data) {
			if (sliceTooSmall(slice.getValue(), total)) {
				othersSumValue += slice.getValue();
				slicesInOthers.add(slice);
			} else {
				newData.add(slice);
			}
		}

		if (othersSumValue > 0) {
			if (sliceTooSmall(othersSumValue, total)) {
				othersSumValue = SLICE_SIZE_THRESHOLD * total;
			}
			othersSlice = new ChartSlice(othersSumValue, OTHERS_COLOR,
					otherCategoryInfoText);
			newData.add(othersSlice);
		}

		return newData;
	}

	/**
	 * It is only reached after drawChartData has ruled out a zero total, so the division is not by
	 * zero.
	 */
	private boolean sliceTooSmall(double value, double total) {

		return (value / total) < SLICE_SIZE_THRESHOLD;

	}

	/**
	 * Returns the end angle, which becomes the next start angle; ends are clamped to a full turn
	 * so summed rounding cannot overshoot.
	 */
	private double appendSliceToChart(double startAngle, ChartSlice slice,
			double total, double totalSliceGap) {
		double angleSum = startAngle
				+ pieLayout(slice.getValue(), total, totalSliceGap);
		double endAngle = angleSum > TWO_PI ? TWO_PI : angleSum;

		Selection path = chartGroup.append("path");
		drawPath(path, startAngle, slice.getColor(), endAngle, arcNormal);

		path.append("title").text(slice.getInfo());

		// Captured when the slice is drawn, so on mouseout the center goes back to the total (or
		// empty) text set by drawChartData.
		final String oldTextValue = txtElement.text();
		final String hoverText = getHoverText(slice, total);

		path.on("mouseover", new SliceHoverHandler(path, endAngle, startAngle,
				slice, hoverText, arcHover));
		path.on("mouseout", new SliceHoverHandler(path, endAngle, startAngle,
				slice, oldTextValue, arcNormal));
		// The slice's handler is invoked with a null event, so a handler must not read the event.
		path.on("click", new DatumFunction<Void>() {

			@Override
			public Void apply(Element context, Value d, int index) {

				if (slice.getHandler() != null) {
					slice.getHandler().onClick(null);
				}

				return null;
			}

		});

		return endAngle;
	}

	/**
	 * One instance serves mouseover with the hover arc and the percentage text, and another serves
	 * mouseout with the normal arc and the saved text; both redraw the same path at fixed angles.
	 */
	private final class SliceHoverHandler implements DatumFunction<Void> {

		private final Selection path;
		private final double endAngle;
		private final double startAngle;
		private final ChartSlice slice;
		private final String textToSet;
		private final Arc arcToDraw;

		private SliceHoverHandler(Selection path, double endAngle,
				double startAngle, ChartSlice slice, String textToSet,
				Arc arcToDraw) {
			this.path = path;
			this.endAngle = endAngle;
			this.startAngle = startAngle;
			this.slice = slice;
			this.textToSet = textToSet;
			this.arcToDraw = arcToDraw;
		}

		@Override
		public Void apply(Element context, Value d, int index) {
			drawPath(path, startAngle, slice.getColor(), endAngle, arcToDraw);
			setTextValue(textToSet);
			return null;
		}

	}

	/**
	 * Example: a value of 30 out of a total of 120 gives "25%"; the share is taken from the
	 * grouped total and rounded, so shares need not add up to 100.
	 */
	private String getHoverText(ChartSlice slice, double total) {
		if (showPercentage) {
			return (int) Math.round((slice.getValue() / total) * 100) + "%";
		} else {
			return MetricsUtil.format(slice.getValue());
		}
	}

	/**
	 * Gaps are white fills with no handlers, drawn on the normal arc.
	 */
	private double appendGapToChart(double startAngle) {
		double angleSum = startAngle + SLICE_GAP;
		double endAngle = angleSum > TWO_PI ? TWO_PI : angleSum;
		drawPath(chartGroup.append("path"), startAngle, "#FFFFFF", endAngle,
				arcNormal);
		return endAngle;
	}

	/**
	 * The angles become the path's datum, and the arc generator sets the path through a 300 ms
	 * transition, so switching between normal and hover arcs is animated.
	 */
	private void drawPath(Selection selection, double startAngle,
			String sliceColor, double endAngle, Arc arc) {
		selection.datum(Arc.constantArc().startAngle(startAngle)
				.endAngle(endAngle)).style("fill", sliceColor).style("stroke",
				"transparent");
		selection.transition().duration(300).attr("d", arc);
	}

	/**
	 * Example: slices 1 and 3 reserve 2 × SLICE_GAP, and the second slice gets three quarters of
	 * the remaining turn.
	 */
	private double pieLayout(double value, double total, double totalSliceGap) {
		return (value / total) * (TWO_PI - totalSliceGap);
	}

	/**
	 * Clearing the inner HTML removes old paths along with their handlers, while the text element
	 * and group themselves stay.
	 */
	private void clearChartData() {
		txtElement.html((String) null);
		chartGroup.html((String) null);
	}

	public List<ChartSlice> getSlicesInOthers() {
		return slicesInOthers;
	}

	public ChartSlice getOthersSlice() {
		return othersSlice;
	}

	/**
	 * A full ring with a normal cursor; hovering widens it like a slice but leaves the center text
	 * unchanged, and it has no click action.
	 */
	private void drawEmptyChart() {

		final Selection path = chartGroup.append("path");
		chartGroup.attr("cursor", "normal");

		drawPath(path, 0, EMPTY_DONUT_COLOR, TWO_PI, arcNormal);
		path.on("mouseover", new DatumFunction<Void>() {

			@Override
			public Void apply(Element context, Value d, int index) {
				drawPath(path, 0, EMPTY_DONUT_COLOR, TWO_PI, arcHover);

				return null;
			}

		});
		path.on("mouseout", new DatumFunction<Void>() {

			@Override
			public Void apply(Element context, Value d, int index) {
				drawPath(path, 0, EMPTY_DONUT_COLOR, TWO_PI, arcNormal);

				return null;
			}

		});

	}

	public void setGroupOthers(boolean groupOthers) {
		this.groupOthers = groupOthers;

	}

	public void setShowPercentage(boolean showPercentage) {
		this.showPercentage = showPercentage;
	}

	/**
	 * 
	 * @param fontSizeInPx
	 *            in pixels, between 5 and whatever, must be a positive integer
	 * @param forceFontSize
	 *            whether font size should be forced
	 */
	public void setFontSize(int fontSizeInPx, boolean forceFontSize) {
		// Sizes 1 to 4 are allowed only when forced, because calcFontSize otherwise subtracts up
		// to 4 px and could reach zero.
		if (fontSizeInPx <= 0) {
			throw new IllegalArgumentException("Font size must be positive.");
		}

		if (fontSizeInPx <= 4 && !forceFontSize) {
			throw new IllegalArgumentException("Font size is too small.");
		}

		this.fontSizeInPx = fontSizeInPx;
		this.forceFontSize = forceFontSize;
	}

	public void setShowTotal(boolean shouldShowTotal) {
		this.showTotal = shouldShowTotal;

	}

	public List<ChartSlice> getChartData() {
		return chartData;
	}

}
