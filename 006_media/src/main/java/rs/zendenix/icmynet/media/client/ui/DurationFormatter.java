/*
 * Splits a non-negative count by 60, 60 and 24 into seconds, minutes, hours and days and renders
 * it as text such as "1 day, 01:01:01", with the day part shown only when it is non-zero.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.i18n.client.NumberFormat;

public class DurationFormatter {

    public static String formatDuration(long duration) {

        // Pads each of hours, minutes and seconds to two digits.
        NumberFormat doubleDigit = NumberFormat.getFormat("00");

        long[] diff = new long[]{0, 0, 0, 0};

        // Trace for 90061: seconds become 1, then 1501 gives minutes 1, then 25 gives hours 1,
        // leaving days 1.
        diff[3] = (duration >= 60) ? duration % 60 : duration;
        diff[2] = (duration = duration / 60) >= 60 ? duration % 60 : duration;
        diff[1] = (duration = duration / 60) >= 24 ? duration % 24 : duration;
        diff[0] = (duration = duration / 24);

        StringBuffer durationBuffer = new StringBuffer();
        if (diff[0] > 0) {
            durationBuffer.append(diff[0] + " day");
            durationBuffer.append(diff[0] > 1 ? "s" : "");
        }

        // For non-negative input every one of these checks holds, so hours, minutes and seconds
        // are always printed; 59 gives "00:00:59".
        if (diff[1] >= 0) {
            if (diff[0] > 0) {
                durationBuffer.append(", ");
            }
            durationBuffer.append(doubleDigit.format(diff[1]));
        }

        if (diff[2] >= 0) {
            if (diff[1] >= 0) {
                durationBuffer.append(":");
            }
            durationBuffer.append(doubleDigit.format(diff[2]));
        }

        if (diff[3] >= 0) {
            if (diff[2] >= 0) {
                durationBuffer.append(":");
            }
            durationBuffer.append(doubleDigit.format(diff[3]));
        }

        return durationBuffer.toString();
    }
}
