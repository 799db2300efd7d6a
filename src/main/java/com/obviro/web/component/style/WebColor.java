/*
 * Named palette of colors, each holding one packed RGB int given directly or taken from a
 * java.awt.Color. hex(), toHTML() and the two style methods all render that int through
 * ConversionUtil. The style methods wrap toHTML()'s #rrggbb form in a color or background-color
 * declaration. The static colorOf factories build CustomColor instances instead of looking up a
 * constant.
 */
package com.obviro.web.component.style;

import com.obviro.web.component.style.domain.ConversionUtil;
import com.obviro.web.component.style.domain.CustomColor;
import com.obviro.web.component.style.domain.IWebColor;

import java.awt.Color;

/**
 * Common HTML web color scheme
 */
public enum WebColor implements IWebColor {
    ALARM_INFO(0x00cc33),
    ALARM_WARNING(0x66CC),
    BLACK			(0x000000),
    BLUE			(Color.BLUE),
    CONSOLE_RED (0xDD0000),
    CYAN			(Color.CYAN),
    DARK_GRAY(0x777777),
    DIGG_BLUE(0x356AA0),
    FADED_BLACK(0x333333),
    GMAIL_BLUE(0xC3D9FF),
    GREEN			(Color.GREEN),
    LIGHT_BLUE(0xFF),
    LIGHT_GRAY(0xeeeeee),// #EEEEEE
    LIGHTMED_GRAY 	(0xC8C9CA),
    LIME_GREEN (0x00FF00),
    MAGENTA			(Color.MAGENTA),
    MINT_GREEN		(0xCDEB8B),
    MOZILLA_RED(0xFF1A00),
    ORANGE			(Color.ORANGE),
    PINK			(Color.PINK),
    ROYAL_BLUE 		(0x15317E),
    RED				(Color.RED),
    RSS_ORANGE (0xFF7400),
    SHADOW_GRAY(0x888888),
    SOFT_GREEN (0xB0DE09),
    SKY_BLUE (0x4096EE),
    YELLOW			(0xFFFF00),
    WHITE 			(0xFFFFFF),
    NONE			(-1);

    /*--------------------------------------------------------------------------*
     * Constructor(s)                                                           *
     *--------------------------------------------------------------------------*/
    WebColor(int color)  {
        this.color = color;
    }

    WebColor(Color color) {
        // getRGB() packs an alpha byte above the RGB bytes, e.g. Color.RED gives 0xFFFF0000.
        // Rendering masks the alpha off, but asNumeric() returns the full value.
        this.color = color.getRGB();
    }

    /**
     * Return a color instance from a java Color
     * @param color Color
     * @return IWebColor
     */
    public static IWebColor colorOf(Color color) {
        // Returns a new CustomColor, even when the color equals one of the constants.
        return CustomColor.as(color);
    }

    /**
     * Return a color instance from a integer value
     * @param color
     * @return IWebColor
     */
    public static IWebColor colorOf(int color) {
        return CustomColor.as(color);
    }

    /**
     * Return a color instance from a html hex of format #XXXXXX
     * @param htmlColor
     * @return IWebColor
     */
    public static IWebColor colorOf(String htmlColor) {
        return CustomColor.as(htmlColor);
    }

    @Override
    public String hex () {
        // Masks the int to 24 bits and adds 0x1000000 before dropping the first digit, which
        // zero-pads the result: 0x66CC becomes 10066cc, returned as 0066cc.
        return ConversionUtil.IntegerToColorHEX(this.color);
    }

    public int asNumeric() {
        return this.color;
    }
    /*--------------------------------------------------------------------------*
     * Internal public property methods                                         *
     *--------------------------------------------------------------------------*/
    @Override
    public String toStyleBGColor() {
        return ConversionUtil.ColorHexToBackgroundStyle(this.toHTML());
    }

    @Override
    public String toStyleColor() {
        return ConversionUtil.ColorHexToColorStyle(this.toHTML());
    }

    @Override
    public String toHTML() {
        return ConversionUtil.IntegerToHTMLColor(this.color);
    }

    protected int color;
}
