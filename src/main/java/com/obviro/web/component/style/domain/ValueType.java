package com.obviro.web.component.style.domain;

/**
 * CSS length unit; value() is the suffix written after the number.
 */
public enum ValueType {
    /**
     * The suffix follows the number directly: 200 in PIXELS gives "200px", and 50 in PERCENT gives
     * "50%".
     */
    PIXELS		("px"),
    PERCENT		("%");

    private final String value;

    ValueType (String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
