/*
 * Fixed clear declarations, each already ending in a semicolon, which Style appends verbatim
 * through value().
 */
package com.obviro.web.component.style.domain;

public enum ClearType {
    LEFT			("clear:left;"),
    RIGHT		("clear:right;"),
    BOTH 		("clear:both;"),
    NONE 		("clear:none;"),
    INHERIT 	("clear:inherit;");

    private final String value;

    ClearType (String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
