package rs.zendenix.icmynet.chart.axis.dynamics;

import com.google.gwt.i18n.client.NumberFormat;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;

/**
 * A value axis fitted to the values drawn on it, with round ticks. Labels carry the unit with a
 * prefix: the values are in micro-, milli- or plain units (AxisUnits) and go up by the rounding
 * base (1000, or 1024 for bytes); without AxisUnits the values are shown as they are.
 */
public class DecimalAxis extends AbstractAxis {

	/**
	 * Index 2 is the plain unit. MICRO starts at 0 and MILI at 1, and each rounding base moves one
	 * place up, ending at "P".
	 */
	private static final String[] PREFIXES = { "\u00b5", "m", "", "k", "M", "G", "T", "P" };

	private double upperPadding;
	private AxisUnits axisUnits;
	private int roundingBase = 1000;
	private double step = 0.2;

	public DecimalAxis(IntPoint origin, String name, int length, String unit) {
		super(origin, name, length, unit);
	}

	public void setUpperPadding(double upperPadding) {
		this.upperPadding = upperPadding;
	}

	public void setAxisUnits(AxisUnits axisUnits) {
		this.axisUnits = axisUnits;
	}

	public void setRoundingBase(int roundingBase) {
		this.roundingBase = roundingBase;
	}

	/** Fits the range to the values lo..hi: zero when it must be included, padding on top, round ends. */
	public void fit(double lo, double hi) {
		if (includesZero) {
			lo = Math.min(lo, 0);
			hi = Math.max(hi, 0);
		}
		// Padding is a fraction of the span. With 0.1, a range of 0..100 becomes 0..110.
		hi += (hi - lo) * upperPadding;
		// When all values are equal and zero is not included, the span is widened to 1.
		if (hi <= lo) {
			hi = lo + 1;
		}
		// round steps in the unit the labels show (e.g. 500 kB rather than 488.28 kB)
		double scale = 1;
		// Only with AxisUnits: scale grows by the base until the largest magnitude is below it.
		// For hi = 600000 with base 1024, scale becomes 1024 (600000 / 1024 ≈ 586).
		while (axisUnits != null && Math.max(Math.abs(lo), Math.abs(hi)) / scale >= roundingBase) {
			scale *= roundingBase;
		}
		double raw = (hi - lo) / scale / 5;
		// Aims at about 5 intervals. Over 0..1000 with scale 1, raw is 200, magnitude 100 and f 2,
		// so the step is 200.
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / magnitude;
		step = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude * scale;
		// Both ends are rounded outward to multiples of step, so the ticks start and end on the
		// range.
		min = Math.floor(lo / step) * step;
		max = Math.ceil(hi / step) * step;
	}

	@Override
	public double[] getTicks() {
		// Rounded rather than floored because min and max are multiples of step, and the quotient
		// can fall just short through floating error.
		int n = (int) Math.round((max - min) / step) + 1;
		double[] ticks = new double[n];
		for (int i = 0; i < n; i++) {
			ticks[i] = min + i * step;
		}
		return ticks;
	}

	@Override
	public String format(double value) {
		String u = unit == null ? "" : unit;
		if (axisUnits == null) {
			return NumberFormat.getFormat("#.##").format(value) + (u.length() > 0 ? " " + u : "");
		}
		// The starting prefix index: µ for MICRO, m for MILI, plain otherwise.
		int prefix = axisUnits == AxisUnits.MICRO ? 0 : axisUnits == AxisUnits.MILI ? 1 : 2;
		// Stops at the last prefix, so values beyond it keep a large number before "P".
		while (Math.abs(value) >= roundingBase && prefix < PREFIXES.length - 1) {
			value /= roundingBase;
			prefix++;
		}
		String label = NumberFormat.getFormat("#.##").format(value);
		String suffix = PREFIXES[prefix] + u;
		// Without a unit or prefix, the label carries no trailing space.
		return suffix.length() > 0 ? label + " " + suffix : label;
	}
}
