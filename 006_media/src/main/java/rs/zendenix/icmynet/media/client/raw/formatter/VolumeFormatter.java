/*
 * Formats a count with a prefix (k, M, G, T) and a unit, dividing by a base of 1000 unless another
 * base is given. Public overloads turn null into "-" and pass a Double to one private method,
 * which scales the value, picks the pattern and appends the suffix.
 */
package rs.zendenix.icmynet.media.client.raw.formatter;

import com.google.gwt.i18n.client.NumberFormat;

public class VolumeFormatter {

	private static String[] prefix = {"","k","M","G","T"};
	
	public static String format(Long value, String units) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), units, 1000.0);
	}
	
	
	public static String format(Integer value, String units) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), units, 1000.0);
	}

	
	public static String format(Long value, String units, double base) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), units, base);
	}
	
	
	public static String format(Integer value, String units, double base) {
		if(value == null) return "-";
		return format(Double.valueOf(value.doubleValue()), units, base);
	}
	
	
	private static String format(Double value, String units, double base) {
		int pos = 0;
		double val = value;
		StringBuffer sb = new StringBuffer();
		// Divides only while strictly above base, so 1000 stays unscaled; T is the largest prefix.
		// Example: 1500 with units "B" becomes 1.5 and prints as "1.50 kB".
		while(val > base && pos < prefix.length-1) {
			val /= base;
			pos += 1;
		}

		sb.append(NumberFormat.getFormat(pos>0?"#.00":"#").format(val));
		
		if(units == null) units = "";
		String suffix = prefix[pos] + units;		
		// No trailing space is added when both the prefix and the units are empty.
		if(!suffix.equals("")) {
			sb.append(" ");
			sb.append(suffix);
		}
		
		return sb.toString();
	}
}
