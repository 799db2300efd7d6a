package com.obviro.web.component.style.domain;

import java.awt.Color;

/**
 * Holds either a raw string or an int; a non-null string always wins over the int.
 */
public class CustomColor implements IWebColor {

    String customColor;
    int color;

    CustomColor (int color) {
        this.color = color;
    }

    CustomColor(String customColor) {
        this.customColor = customColor;
    }
    /**
     * Return an integer color instance
     * @param color
     * @return IWebColor
     */
    public static IWebColor as(int color) {
        return new CustomColor(color);
    }

    /**
     * Return a color instance from a java Color
     * @param color
     * @return IWebColor
     */
    public static IWebColor as(Color color) {
        return new CustomColor(color.getRGB());
    }


    /**
     * Return a color instance from a html hex of format
     * #XXXXXX
     * @param htmlColor the string color
     * @return IWebColor
     */
    public static IWebColor as(String htmlColor) {
        return new CustomColor (htmlColor);
    }

    @Override
    public String hex () {
        if (this.customColor != null) {
            // Only the '#' check trims; the returned value keeps any surrounding whitespace.
            if (customColor.trim().startsWith("#")) {
                return this.customColor.substring(1);
            } else {
                return this.customColor;
            }
        }

        return ConversionUtil.IntegerToColorHEX(this.color);
    }


    @Override
    public String toHTML() {
        // The string is returned unchanged, so a value given without '#' renders without one.
        if (this.customColor != null) {
            return this.customColor;
        } else {
            return ConversionUtil.IntegerToHTMLColor(this.color);
        }
    }

    @Override
    public String toStyleBGColor() {
        return  ConversionUtil.ColorHexToBackgroundStyle( this.toHTML());
    }

    @Override
    public String toStyleColor() {
        return ConversionUtil.ColorHexToColorStyle(this.toHTML());
    }
}
