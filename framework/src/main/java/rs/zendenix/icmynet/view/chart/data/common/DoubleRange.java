package rs.zendenix.icmynet.view.chart.data.common;

/**
 * A closed range of numbers, from min to max.
 */
public class DoubleRange {

	private final double min;

	private final double max;

	/**
	 * Callers keep min at most max. XYChart widens a range whose ends are equal.
	 */
	public DoubleRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
