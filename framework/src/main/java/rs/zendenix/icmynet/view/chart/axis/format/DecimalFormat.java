package rs.zendenix.icmynet.view.chart.axis.format;

import rs.zendenix.icmynet.view.commons.util.MetricsUtil;

/**
 * Ticks of a value axis, shortened with a metric prefix ("12.5 K").
 */
public class DecimalFormat extends AxisFormat {

	@Override
	public String format(double value) {
		// The value goes to MetricsUtil unchanged. The prefix and rounding are its own.
		return MetricsUtil.format(value);
	}
}
