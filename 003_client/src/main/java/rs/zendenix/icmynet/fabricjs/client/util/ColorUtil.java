/*
 * Lightens or darkens hex colour strings by converting them to HSL, shifting lightness by 0.1 and
 * converting back. brighter and darker call hexRGBToHSL, which parses through hex2Rgb, then
 * rebuild the colour through HSLToHexRGB, hue_2_rgb and RGBToHEX. All components are doubles in 0
 * to 1 between the two conversions. The methods are static and keep no state.
 */
package rs.zendenix.icmynet.fabricjs.client.util;

import com.google.gwt.regexp.shared.RegExp;

public class ColorUtil {

    public static String brighter(String hex_color) {

        double hsv[] = hexRGBToHSL(hex_color);
        // Only lightness (index 2) moves, capped at 1, so white stays white; hue and saturation
        // are kept.
        hsv[2] += 0.1;

        if (hsv[2] > 1.0)
            hsv[2] = 1.0;

        return HSLToHexRGB(hsv[0], hsv[1], hsv[2]);

    }

    public static String darker(String hex_color) {

        double hsv[] = hexRGBToHSL(hex_color);
        // Lightness drops by 0.1 and is floored at 0, so black stays black.
        hsv[2] -= 0.1;
        if (hsv[2] < 0.0)
            hsv[2] = 0.0;

        return HSLToHexRGB(hsv[0], hsv[1], hsv[2]);

    }

    public static int[] hex2Rgb(String hex_color) {

        String hr, hg, hb;

        // Lowercasing and adding a missing '#' make "EEE" and "#eee" parse alike; input the
        // pattern rejects throws IllegalArgumentException.
        hex_color = hex_color.toLowerCase();

        if (!hex_color.startsWith("#"))
            hex_color = "#" + hex_color;

        RegExp regex = RegExp.compile("(#[0-9a-f]{3}|#[0-9a-f]{6})");

        if (!regex.test(hex_color))
            throw new IllegalArgumentException(
                    "IllegalArgumentException for color: " + hex_color);

        // A length of 4 means the three-digit form, so each digit is doubled: "#eee" gives "ee"
        // three times, 238 per channel.
        if (hex_color.length() == 4) {
            // RGB pattern like #eee
            hr = hex_color.charAt(1) + "" + hex_color.charAt(1);
            hg = hex_color.charAt(2) + "" + hex_color.charAt(2);
            hb = hex_color.charAt(3) + "" + hex_color.charAt(3);
        } else {
            // RGB pattern like #ffffff
            hr = hex_color.substring(1, 3);
            hg = hex_color.substring(3, 5);
            hb = hex_color.substring(5, 7);
        }
        return new int[] { Integer.parseInt(hr, 16),
                Integer.parseInt(hg, 16), Integer.parseInt(hb, 16) };

    }

    public static String RGBToHEX(int r, int g, int b) {

        // Each channel becomes two uppercase hex digits, so (10, 255, 0) gives "#0AFF00".
        return "#" + hex_appendLeadingZero(r) + hex_appendLeadingZero(g)
                + hex_appendLeadingZero(b);

    }

    private static double[] hexRGBToHSL(String hex_color) {

        int[] rgb = hex2Rgb(hex_color);
        double[] hsl = new double[3];
        double del_r, del_g, del_b;

        // Normalize the RGB components to the range 0 - 1
        double r = (double) rgb[0] / 255;
        double g = (double) rgb[1] / 255;
        double b = (double) rgb[2] / 255;

        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;

        // Lightness is the mean of the largest and smallest component
        hsl[2] = (max + min) / 2;

        // Calculate the saturation
        if (max != 0)
            hsl[1] = ((max - min) / (max));
        else
            // saturation is 0 if r, g and b are all 0
            hsl[1] = 0;

        // The first saturation value only separates grey from coloured input; for coloured input
        // it is replaced just below by delta / (max + min) or delta / (2 - max - min), depending
        // on lightness.
        if (hsl[1] == 0) {

            // Saturation == 0, so hue is also 0 (in the range of 0 - 1)
            hsl[0] = 0;

        } else {

            if (hsl[2] < 0.5)
                hsl[1] = delta / (max + min);
            else
                hsl[1] = delta / (2 - max - min);

            // Worked case for pure red: max 1, min 0, delta 1, so del_r is 0.5 and del_g and del_b
            // are both 2/3, giving hue 0 in the red branch.
            del_r = (((max - r) / 6.0) + (delta / 2.0)) / delta;
            del_g = (((max - g) / 6.0) + (delta / 2.0)) / delta;
            del_b = (((max - b) / 6.0) + (delta / 2.0)) / delta;

            if (r == max) {

                hsl[0] = del_b - del_g;

            } else if (g == max) {

                hsl[0] = (1.0 / 3.0) + del_r - del_b;

            } else if (b == max) {

                hsl[0] = (2.0 / 3.0) + del_g - del_r;

            }

            // Hue is wrapped by one turn back into the range 0 to 1.
            if (hsl[0] < 0)
                ++hsl[0];
            else if (hsl[0] > 1)
                --hsl[0];

        }

        return hsl;

    }

    private static String HSLToHexRGB(double h, double s, double l) {

        double r, g, b;

        // Grey input has all three channels equal to lightness times 255.
        if (s == 0) {

            // HSl values = From 0 to 1

            /*
             * HTML color code is either 0 to 255 or 00 to FF as used in hex. So,
             * we convert the HSl value from 0 to 1 to 0 - 255
             */
            r = l * 255;
            g = l * 255;
            b = l * 255;

        } else {

            double v1;
            double v2;

            // v2 is the upper and v1 the lower channel bound; hue_2_rgb interpolates between them,
            // with the red and blue hues offset by a third of a turn.
            if (l < 0.5)
                v2 = l * (1 + s);
            else
                v2 = (l + s) - (s * l);

            v1 = 2 * l - v2;

            r = 255 * hue_2_rgb(v1, v2, h + (1.0 / 3.0));
            g = 255 * hue_2_rgb(v1, v2, h);
            b = 255 * hue_2_rgb(v1, v2, h - (1.0 / 3.0));

        }

        // The casts truncate, so lightness 0.5 on grey gives 127.5 and then 127.
        return RGBToHEX((int) r, (int) g, (int) b);

    }

    private static double hue_2_rgb(double v1, double v2, double vh) {

        // vh is shifted by one turn at most, so inputs from -1/3 to 4/3 land in 0 to 1.
        if (vh < 0)
            ++vh;
        if (vh > 1)
            --vh;

        if (6 * vh < 1)
            return v1 + (v2 - v1) * 6.0 * vh;

        if (2 * vh < 1)
            return v2;

        if (3 * vh < 2)
            return v1 + (v2 - v1) * (((2.0 / 3.0) - vh) * 6.0);

        return v1;

    }

    private static String hex_appendLeadingZero(int i) {

        // OR-ing with 0x100 forces three hex digits, and dropping the first keeps a leading zero:
        // 10 becomes "10a", then "0A".
        return Integer.toHexString(i | 0x100).substring(1).toUpperCase();

    }

}
