package com.obviro.web.component.style.domain;

/**
 * Interface for the general behaviors of a dorado style web color
 *
 */
public interface IWebColor {
    /**
     * return a representation of a color without the '#'
     *
     * @return the color hex string
     */
    String hex ();

    /**
     *  Return a style string to apply a background color
     *  html hex format, i.e. #558BBB;
     */
    String toStyleBGColor();

    /**
     * Return a style string to apply a color
     */
    String toStyleColor();

    /**
     * Return a representation of a HTML color
     * of the format #XXXXXX
     */
    String toHTML ();
}
