package com.obviro.web.component.style.domain;

/**
 * Utility class for helps with common web color palette conversion tasks
 *
 */
public class ConversionUtil {
    /**
     * Convert an integer value, for instance 16777215, to a HTML HEX Style String of FFFFFF
     *
     * @param color  integer value
     * @return String
     */
    public static String IntegerToColorHEX (int color) {
        // Adding 0x1000000 forces seven hex digits, so dropping the first keeps leading zeros:
        // 0x66CC becomes "10066cc", then "0066cc". Output is lowercase.
        return  Integer.toString((color & 0x00FFFFFF) + 0x1000000, 16).substring(1);
    }
    /**
     * Convert an integer value, for instance 16777215, to a HTML HEX String (representation) of #FFFFFF
     *
     * @param color  integer value
     * @return String
     */
    public static String IntegerToHTMLColor (int color) {
        return "#" + IntegerToColorHEX(color);
    }
    /**
     *  Return a style string to apply a background color
     *
     * @param htmlHex
     * @return String
     */
    public static String ColorHexToBackgroundStyle (String htmlHex) {
        // Output has a space after the colon, for example "background-color: #ffffff;".
        return String.format ("background-color: %s;", htmlHex);
    }
    /**
     *  Return a style string to apply a color
     *
     * @param htmlHex
     * @return String
     */
    public static String ColorHexToColorStyle(String htmlHex) {
        return String.format ("color: %s;", htmlHex);
    }
}
