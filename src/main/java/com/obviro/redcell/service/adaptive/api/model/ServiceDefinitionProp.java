package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.common.pattern.IValueEnum;

/**
 * Flags of a service definition, each a bit of a service's capabilities: what the user may not do
 * with its services, and what they support.
 */
public enum ServiceDefinitionProp implements IValueEnum<Long> {

    NO_USER_DEPLOY(1L << 0),
    NO_USER_UNDEPLOY(1L << 1),
    NO_USER_DELETE(1L << 2),
    DIAGNOSTIC_SUPPORTED(1L << 3),
    SUSPEND_SUPPORTED(1L << 4),
    RESUME_SUPPORTED(1L << 5),
    MONITORING_SUPPORTED(1L << 6);

    /**
     * Each flag has its own bit, so flags combine by OR. NO_USER_DEPLOY with DIAGNOSTIC_SUPPORTED
     * gives 1 + 8 = 9.
     */
    private final long bit;

    ServiceDefinitionProp(long bit) {
        this.bit = bit;
    }

    @Override
    public Long value() {
        return bit;
    }
}
