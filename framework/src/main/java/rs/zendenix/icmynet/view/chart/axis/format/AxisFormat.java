package rs.zendenix.icmynet.view.chart.axis.format;

/**
 * The text of an axis tick.
 */
public abstract class AxisFormat {

	/**
	 * Receives the raw axis value, in milliseconds for time axes.
	 */
	public abstract String format(double value);
}
