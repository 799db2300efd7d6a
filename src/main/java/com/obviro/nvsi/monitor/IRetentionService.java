package com.obviro.nvsi.monitor;

import com.obviro.nvsi.monitor.model.RetentionPolicy;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.SimpleModelParams;

/**
 * Retention policies of monitor data, edited within a session.
 */
public interface IRetentionService
{
    /**
     * A new policy kept in the session; savePolicy stores it.
     */
    SimpleModelParams<RetentionPolicy> newPolicy(String sessionId);

    /**
     * Loads the stored policy into the session.
     */
    SimpleModelParams<RetentionPolicy> getPolicy(String sessionId, String policyOid);

    /**
     * Stores the session's policy.
     */
    ModificationParams savePolicy(String sessionId, RetentionPolicy policy);

    /**
     * The most days the licence allows to keep detail, hourly and daily data, in that order.
     */
    SimpleModelParams<Integer> getMaxLicensedRetentionValues();
}
