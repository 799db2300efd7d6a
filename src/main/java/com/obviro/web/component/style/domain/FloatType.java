/*
 * Fixed float declarations with trailing semicolons, which Style appends exactly as value()
 * returns them.
 */
package com.obviro.web.component.style.domain;

public enum FloatType {
    LEFT 		("float:left;"),
    RIGHT		("float:right;"),
    NONE 		("float:none;"),
    INHERIT 	("float:inherit;");

    private final String value;

    FloatType (String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

}
