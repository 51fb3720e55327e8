package rs.zendenix.icmynet.view.commons.util;

/**
 * Short numbers for charts and tables: one decimal and a metric prefix, for example 12500 as
 * "12.5 K"; byte volumes count in steps of 1024 and end in "B" ("12.2 KB").
 */
public class MetricsUtil {

	private static final String[] PREFIXES = { "", " K", " M", " G", " T", " P" };

	private MetricsUtil() {
	}

	public static String format(double value) {
		return format(value, false);
	}

	public static String format(double value, boolean bytes) {
		double step = bytes ? 1024 : 1000;
		double abs = Math.abs(value);
		int prefix = 0;
		// Stops at P, so larger values keep growing digits: 5e18 gives "5000 P".
		while (abs >= step && prefix < PREFIXES.length - 1) {
			abs /= step;
			prefix++;
		}
		// Rounds after the prefix is chosen, so 999.96 gives "1000", not "1 K"; 12500 bytes is
		// 12.207, giving 122 tenths.
		long tenths = Math.round(abs * 10);
		String number = (tenths / 10) + (tenths % 10 == 0 ? "" : "." + (tenths % 10));
		String unit = bytes ? (prefix == 0 ? " B" : PREFIXES[prefix] + "B") : PREFIXES[prefix];
		// No minus sign when the value rounds to zero: -0.04 gives "0".
		return (value < 0 && tenths != 0 ? "-" : "") + number + unit;
	}
}
