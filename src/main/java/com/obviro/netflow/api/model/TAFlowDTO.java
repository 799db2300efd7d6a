package com.obviro.netflow.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The traffic of a conversation in one direction ("atoz" or "ztoa") and time bucket.
 */
public class TAFlowDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A plain string: "atoz" or "ztoa" are expected, and nothing here checks the value or its
     * case.
     */
    private String direction;
    /**
     * Primitive long, so it reads 0 when never set.
     */
    private long timeBucket;
    private List<TATotalDTO> totals;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public long getTimeBucket() {
        return timeBucket;
    }

    public void setTimeBucket(long timeBucket) {
        this.timeBucket = timeBucket;
    }

    public List<TATotalDTO> getTotals() {
        return totals;
    }

    public void setTotals(List<TATotalDTO> totals) {
        this.totals = totals;
    }
}
