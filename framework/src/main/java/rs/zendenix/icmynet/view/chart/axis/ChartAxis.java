package rs.zendenix.icmynet.view.chart.axis;

import rs.zendenix.icmynet.view.chart.axis.format.AxisFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * One axis of a chart plot: its label, tick scale and format, and the range it shows: an x axis
 * shows its clip range, a y axis the values' range widened on both sides by the padding (a
 * fraction of that range).
 */
public class ChartAxis {

	private final String label;

	private AxisFormat format;

	private TickScale scale;

	private RenderProperties properties;

	/**
	 * A hint to the d3 scale. The actual tick count follows its round values.
	 */
	private int numberOfTicks = 5;

	/**
	 * 0 by default, which gives no widening.
	 */
	private double padding;

	/**
	 * An x axis needs this before the chart draws. The chart also needs format, scale and
	 * properties on both axes.
	 */
	private DoubleRange clipRange;

	public ChartAxis(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public AxisFormat getFormat() {
		return format;
	}

	public void setFormat(AxisFormat format) {
		this.format = format;
	}

	public TickScale getScale() {
		return scale;
	}

	public void setScale(TickScale scale) {
		this.scale = scale;
	}

	public RenderProperties getProperties() {
		return properties;
	}

	public void setProperties(RenderProperties properties) {
		this.properties = properties;
	}

	public int getNumberOfTicks() {
		return numberOfTicks;
	}

	public void setNumberOfTicks(int numberOfTicks) {
		this.numberOfTicks = numberOfTicks;
	}

	public double getPadding() {
		return padding;
	}

	public void setPadding(double padding) {
		this.padding = padding;
	}

	public DoubleRange getClipRange() {
		return clipRange;
	}

	public void setClipRange(DoubleRange clipRange) {
		this.clipRange = clipRange;
	}
}
