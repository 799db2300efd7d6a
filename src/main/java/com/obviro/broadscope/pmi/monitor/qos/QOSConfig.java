package com.obviro.broadscope.pmi.monitor.qos;

import java.io.Serializable;
import java.util.List;

/**
 * The QoS service policies of an interface.
 */
public class QOSConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts null, and the setter keeps the caller's list rather than a copy.
     */
    private List<QOSServicePolicy> policies;

    public List<QOSServicePolicy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<QOSServicePolicy> policies) {
        this.policies = policies;
    }
}
