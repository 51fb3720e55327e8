package rs.zendenix.icmynet.view.chart.render;

import java.util.Map;

/**
 * The series of a dataset stacked: each one's area starts where the series before it ended, at
 * the same x.
 */
public class StackAreaRenderer extends XYRenderer {

	public StackAreaRenderer(boolean stepped, boolean zeroBased) {
		super(stepped, zeroBased);
	}

	@Override
	protected double[] place(Map<Double, Double> tops, double x, double y) {
		// Example: at one x, series A with y 3 spans 0 to 3, then series B with y 2 spans 3 to 5.
		Double below = tops.get(x);
		double bottom = below == null ? 0 : below;
		tops.put(x, bottom + y);
		return new double[] { bottom, bottom + y };
	}
}
