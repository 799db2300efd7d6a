package com.obviro.web.component.style.domain;

/**
 * A side of a box; value() is the CSS suffix ("top", "left", ...), null for ALL (every side).
 */
public enum Corner {
    TOP		("top"),
    RIGHT	("right"),
    BOTTOM	("bottom"),
    LEFT	("left"),
    /**
     * ALL has a null value(), so code building a property name must test for it rather than append
     * it.
     */
    ALL		(null);

    private final String value;

    Corner (String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
