package com.obviro.netflow.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One data point of a traffic series.
 */
public class TAPointDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date time;
    /**
     * Primitive double, so a point that was never set reads 0.0, not null.
     */
    private double value;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
