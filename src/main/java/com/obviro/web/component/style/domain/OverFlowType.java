/*
 * Overflow keywords with trailing semicolons but no property name. Style's overflow setters take
 * plain strings rather than this type.
 */
package com.obviro.web.component.style.domain;

public enum OverFlowType {
    VISIBLE		("visible;"),
    HIDDEN		("hidden;"),
    SCROLL		("scroll;"),
    AUTO 		("auto;"),
    INHERIT 	("inherit;");

    private final String value;

    OverFlowType (String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
