package rs.zendenix.icmynet.utility.shared;

import java.util.Date;

/**
 * Dates on a grid of whole periods (milliseconds since the epoch), e.g. 12:03:10 ceiled to 5
 * minutes is 12:05:00.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/** @return the first grid point at or after the date */
	public static Date ceilDate(Date date, int period) {
		long time = date.getTime();
		long floor = time - mod(time, period);
		return new Date(floor == time ? time : floor + period);
	}

	/** @return the date ceiled to the grid, less the given milliseconds */
	public static Date ceilAndSubtract(Date date, int period, int subtract) {
		return new Date(ceilDate(date, period).getTime() - subtract);
	}

	/** @return the date rounded to the nearest grid point (halves up), less the given milliseconds */
	public static Date roundAndSubtract(Date date, int period, int subtract) {
		long time = date.getTime();
		long floor = time - mod(time, period);
		long rounded = (time - floor) * 2 >= period ? floor + period : floor;
		return new Date(rounded - subtract);
	}

	private static long mod(long time, int period) {
		long rest = time % period;
		return rest < 0 ? rest + period : rest;
	}
}
