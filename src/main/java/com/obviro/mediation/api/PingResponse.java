package com.obviro.mediation.api;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a ping: the round-trip time in milliseconds of each request, -1 for a request
 * that got no reply, or the reason the ping could not be made.
 */
public class PingResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One entry per echo request. Average only the entries other than -1, e.g. 10, -1, 30 gives 20
     * ms.
     */
    private List<Long> results;
    private String errorMsg;

    public List<Long> getResults() {
        return results;
    }

    public void setResults(List<Long> results) {
        this.results = results;
    }

    /**
     * @return null when the ping was made
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
