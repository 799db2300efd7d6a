package com.obviro.netflow.api.model;

import java.io.Serializable;

/**
 * The total of one traffic attribute (e.g. bytes, packets, bits per second) over the queried time
 * range.
 */
public class TATotalDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeName;
    /**
     * Number, so it can hold a whole count such as packets or a fractional rate such as bits per
     * second.
     */
    private Number value;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Number getValue() {
        return value;
    }

    public void setValue(Number value) {
        this.value = value;
    }
}
