/*
 * Formats an Integer or Long as a percent string with up to two decimals, after dividing by a
 * factor that defaults to 100; each public overload maps null to "-" and hands a Double to one
 * private method.
 */
package rs.zendenix.icmynet.media.client.raw.formatter;

import com.google.gwt.i18n.client.NumberFormat;

public class PercentFormatter {

	
	public static String format(Long value) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), Integer.valueOf(100));
	}
	
	public static String format(Integer value) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), Integer.valueOf(100));
	}
	
	
	public static String format(Long value, Integer factor) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), factor);
	}

	
	public static String format(Integer value, Integer factor) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), factor);
	}
	
	
	private static String format(Double value, Integer factor) {
		// A zero factor returns "-" before any division.
		if(factor.intValue() == 0) return "-";
		// Example: 2550 with factor 100 gives 25.5, printed as "25.5 %".
		Double percentValue = value / factor.doubleValue();
		return NumberFormat.getFormat("#.##").format(percentValue) + " %";
	}
}
