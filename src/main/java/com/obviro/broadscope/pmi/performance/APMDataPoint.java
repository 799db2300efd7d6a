package com.obviro.broadscope.pmi.performance;

import java.io.Serializable;
import java.util.Date;

/**
 * A polled or calculated value of a metric and when it was taken.
 */
public class APMDataPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date timePolled;
    /**
     * A primitive, so an unset value reads as 0.0 and cannot be told from a real zero.
     */
    private double value;

    public Date getTimePolled() {
        return timePolled;
    }

    public void setTimePolled(Date timePolled) {
        this.timePolled = timePolled;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
