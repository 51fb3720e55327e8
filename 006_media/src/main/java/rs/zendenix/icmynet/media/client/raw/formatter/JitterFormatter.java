/*
 * Turns a jitter value in ns, us, ms or s into text such as "2.5 ms", scaling up by 1000 per step;
 * null gives "-" and unknown units give the bare number.
 */
package rs.zendenix.icmynet.media.client.raw.formatter;

import com.google.gwt.i18n.client.NumberFormat;

public class JitterFormatter {

	private static String[] suffix = {"ns","us","ms","s"};
	
	public static String format(Long value, String units) {
		int pos = -1;
		if(value == null) return "-";
		double val = value.doubleValue();
		if(units == null) units = "";
		for(int i=0; i<suffix.length; i++) {
			if(units.equals(suffix[i])) {
				pos = i;
				break;
			}
		}
		if(pos < 0) {
			return value.toString();
		} else {
			// values given in milliseconds are shown as they are
			if(pos != suffix.length-2) {
				// Example: 2500000 ns becomes 2500 us, then 2.5 ms, where the loop stops.
				while(val > 1000 && pos<suffix.length-1) {
					val /= 1000;
					pos += 1;
				}
			}
		}			
		return NumberFormat.getFormat("#.#").format(val) + " " + suffix[pos];
	}
}
