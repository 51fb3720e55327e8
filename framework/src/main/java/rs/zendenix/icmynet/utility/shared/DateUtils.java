package rs.zendenix.icmynet.utility.shared;

import java.util.Date;

/**
 * Dates on a grid of whole periods (counted from the epoch), for example five minutes.
 */
public class DateUtils {

	private DateUtils() {
	}

	/** @return the first grid point at or after the date: 12:03:10 with five minutes gives 12:05 */
	public static Date ceilDate(Date date, int periodMillis) {
		long time = date.getTime();
		// The floor is the grid point at or before the date. The date itself is kept when it is
		// already on the grid.
		long floor = time - time % periodMillis;
		return new Date(floor == time ? time : floor + periodMillis);
	}

	/**
	 * Ceils, then steps back. For example, 12:03:10 with five minutes and one minute subtracted
	 * gives 12:04.
	 */
	public static Date ceilAndSubtract(Date date, int periodMillis, int subtractMillis) {
		return new Date(ceilDate(date, periodMillis).getTime() - subtractMillis);
	}

	/** @return the nearest grid point, less subtractMillis */
	public static Date roundAndSubtract(Date date, int periodMillis, int subtractMillis) {
		// Adding half a period before flooring rounds halves up: 12:02:30 gives 12:05, and
		// 12:02:29 gives 12:00.
		long time = date.getTime() + periodMillis / 2;
		return new Date(time - time % periodMillis - subtractMillis);
	}
}
