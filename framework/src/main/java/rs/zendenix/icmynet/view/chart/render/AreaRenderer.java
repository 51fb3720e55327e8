package rs.zendenix.icmynet.view.chart.render;

import java.util.Map;

/**
 * Each series on its own: its area reaches from 0 to its values.
 */
public class AreaRenderer extends XYRenderer {

	public AreaRenderer(boolean stepped, boolean zeroBased) {
		super(stepped, zeroBased);
	}

	@Override
	protected double[] place(Map<Double, Double> tops, double x, double y) {
		return new double[] { 0, y };
	}
}
