/*
 * Text alignment keywords. value() and asStyle() both prepend text-align:, so CENTER renders as
 * text-align:center;.
 */
package com.obviro.web.component.style.domain;

public enum TextAlign implements IWebStyle {
    LEFT		("left;"),
    RIGHT		("right;"),
    CENTER 	("center;"),
    JUSTIFY	("justify;"),
    INHERIT	("inherit;");

    private final String value;

    TextAlign (String value) {
        this.value = value;
    }

    public String value() {
        return "text-align:".concat(value);
    }
    @Override
    public String asStyle() {
        return value();
    }
}
