package com.obviro.pool.domain.vo;

/**
 * What the members of a pool are allocated to.
 */
public enum PoolScope {
    /**
     * Devices are the only scope, so code that switches on this enum has one case.
     */
    DEVICE
}
