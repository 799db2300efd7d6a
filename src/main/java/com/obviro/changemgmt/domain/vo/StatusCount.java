package com.obviro.changemgmt.domain.vo;

import java.io.Serializable;

/**
 * How many compliance history entries ended in one status.
 */
public class StatusCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private StatusType status;
    /**
     * A long, so tallies beyond the int range still fit.
     */
    private long count;

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
