package com.obviro.netflow.business;

import java.io.Serializable;

/**
 * The object a traffic context is narrowed to: its display name and its value (an id or address).
 */
public class TAContextValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /**
     * There is no setter and no no-argument constructor, so name and value are fixed once the
     * object is made.
     */
    public TAContextValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
