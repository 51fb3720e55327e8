/*
 * Keeps a shown time range in epoch milliseconds within a full range, and turns it into ticks and
 * labels. setLimits stores the full range and copies it into min and max through resetRange;
 * setRange may narrow the shown range later. getTicks chooses and stores step, and format reads
 * that step, so format should run after getTicks for the same range.
 */
package rs.zendenix.icmynet.chart.axis.dynamics;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;

/**
 * A time axis (epoch milliseconds). setLimits sets the full range; a clip narrows the shown range
 * (getRangeMin/Max) until resetRange.
 */
public class DateAxis extends AbstractAxis {

	private static final long SECOND = 1000L, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	private static final long[] STEPS = { SECOND, 5 * SECOND, 15 * SECOND, 30 * SECOND, MINUTE, 5 * MINUTE, 15 * MINUTE,
			30 * MINUTE, HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 7 * DAY, 30 * DAY };

	private Date lower;
	private Date upper;
	private long step = HOUR;

	public DateAxis(IntPoint origin, String name, int length, String unit) {
		super(origin, name, length, unit);
	}

	public void setLimits(Date start, Date end) {
		this.lower = start;
		this.upper = end;
		resetRange();
	}

	public void resetRange() {
		if (lower != null && upper != null) {
			setRange(lower.getTime(), upper.getTime());
		}
	}

	public void setRange(double from, double to) {
		min = from;
		// A reversed or empty range becomes one millisecond wide.
		max = to > from ? to : from + 1;
	}

	public boolean hasLimits() {
		return lower != null && upper != null;
	}

	public Number getRangeMin() {
		return Long.valueOf((long) min);
	}

	public Number getRangeMax() {
		return Long.valueOf((long) max);
	}

	@Override
	public double[] getTicks() {
		// Takes the first step that gives at most 8 intervals, else 30 days. For a one-hour span:
		// 1 min gives 60, 5 min gives 12, 15 min gives 4, so the step is 15 min.
		step = STEPS[STEPS.length - 1];
		for (long s : STEPS) {
			if ((max - min) / s <= 8) {
				step = s;
				break;
			}
		}
		double first = Math.ceil(min / step) * step;
		int n = (int) Math.floor((max - first) / step) + 1;
		double[] ticks = new double[Math.max(n, 0)];
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = first + i * step;
		}
		return ticks;
	}

	@Override
	public String format(double value) {
		String pattern = step >= DAY ? "MMM dd" : (max - min > DAY ? "MMM dd HH:mm" : (step < MINUTE ? "HH:mm:ss" : "HH:mm"));
		return DateTimeFormat.getFormat(pattern).format(new Date((long) value));
	}
}
