/*
 * Vertical alignment keywords whose value() prepends vertical-align:, e.g. TEXT_TOP gives
 * vertical-align:text-top;, which Style appends as is.
 */
package com.obviro.web.component.style.domain;

public enum VAlignType {
    BASELINE	("baseline;"),
    SUB		("sub;"),
    SUPER		("super;"),
    TOP		("top;"),
    TEXT_TOP	("text-top;"),
    MIDDLE	("middle;"),
    BOTTOM	("bottom;"),
    TEXT_BOTTOM("text-bottom;"),
    INHERIT	("inherit;");

    private final String value;

    VAlignType (String value) {
        this.value = value;
    }

    public String value() {
        return "vertical-align:".concat(value);
    }
}
