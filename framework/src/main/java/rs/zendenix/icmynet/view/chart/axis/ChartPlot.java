package rs.zendenix.icmynet.view.chart.axis;

import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * A plot of an XY chart: an x and a y axis, the border on the two sides without an axis (top
 * and right) and a guide line at y = 0.
 */
public class ChartPlot {

	private final ChartAxis xAxis;

	private final ChartAxis yAxis;

	/**
	 * Each plot starts with its own default properties, so changing one plot's properties leaves
	 * the others alone.
	 */
	private RenderProperties nonAxisBorderProperties = new RenderProperties();

	private RenderProperties zeroGuideLineProperties = new RenderProperties();

	public ChartPlot(ChartAxis xAxis, ChartAxis yAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

	public ChartAxis getXAxis() {
		return xAxis;
	}

	public ChartAxis getYAxis() {
		return yAxis;
	}

	public RenderProperties getNonAxisBorderProperties() {
		return nonAxisBorderProperties;
	}

	public void setNonAxisBorderProperties(RenderProperties nonAxisBorderProperties) {
		this.nonAxisBorderProperties = nonAxisBorderProperties;
	}

	public RenderProperties getZeroGuideLineProperties() {
		return zeroGuideLineProperties;
	}

	public void setZeroGuideLineProperties(RenderProperties zeroGuideLineProperties) {
		this.zeroGuideLineProperties = zeroGuideLineProperties;
	}
}
