package com.obviro.web.component.style.domain;

/**
 * The dimension a Size sets; value() is the CSS property name.
 */
public enum SizeType {
    /**
     * value() is the exact CSS property name, such as "width" in "width: 200px".
     */
    WIDTH	("width"),
    HEIGHT	("height");

    private final String value;

    SizeType (String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
