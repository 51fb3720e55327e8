package rs.zendenix.icmynet.fabricjs.client.util;

import com.google.gwt.core.client.JavaScriptObject;

public class ColorConverter {

        /**
         * Plain JavaScript object keyed by lowercase color names. It is filled once in the static
         * initializer before any lookup.
         */
        private static JavaScriptObject colorTable;

        static {
            initColorTable();
        }

        /**
         * Keys are lowercase, so lookups are case-sensitive. Some names share a value, like aqua
         * and cyan or darkgray and darkgrey.
         */
        private static native void initColorTable() /*-{
            colorTable = {
              aliceblue : "#f0f8ff",
              antiquewhite : "#faebd7",
              aqua : "#00ffff",
              aquamarine : "#7fffd4",
              azure : "#f0ffff",
              beige : "#f5f5dc",
              bisque : "#ffe4c4",
              black : "#000000",
              blanchedalmond : "#ffebcd",
              blue : "#0000ff",
              blueviolet : "#8a2be2",
              brown : "#a52a2a",
              burlywood : "#deb887",
              cadetblue : "#5f9ea0",
              chartreuse : "#7fff00",
              chocolate : "#d2691e",
              coral : "#ff7f50",
              cornflowerblue : "#6495ed",
              cornsilk : "#fff8dc",
              crimson : "#dc143c",
              cyan : "#00ffff",
              darkblue : "#00008b",
              darkcyan : "#008b8b",
              darkgoldenrod : "#b8860b",
              darkgray : "#a9a9a9",
              darkgrey : "#a9a9a9",
              darkgreen : "#006400",
              darkkhaki : "#bdb76b",
              darkmagenta : "#8b008b"
            };
          }-*/;

        /**
         * A name not in the table gives back undefined from JavaScript, which reaches Java as
         * null. Callers must check for null before using the result.
         */
        public static native String nameToHex(String colorName) /*-{
            return colorTable[colorName];
          }-*/;
}
