package rs.zendenix.icmynet.view.chart.axis.format;

import java.util.Date;

import com.google.gwt.i18n.client.DateTimeFormat;

/**
 * Ticks of a time axis (values in milliseconds): the time of day, or the date at midnight.
 */
public class DateFormat extends AxisFormat {

	private static final DateTimeFormat TIME = DateTimeFormat.getFormat("HH:mm");

	private static final DateTimeFormat DAY = DateTimeFormat.getFormat("dd.MM.");

	@Override
	public String format(double value) {
		Date date = new Date((long) value);
		String time = TIME.format(date);
		// Uses the browser's time zone, so midnight is local. Such a tick shows the day as
		// "dd.MM.".
		return "00:00".equals(time) ? DAY.format(date) : time;
	}
}
