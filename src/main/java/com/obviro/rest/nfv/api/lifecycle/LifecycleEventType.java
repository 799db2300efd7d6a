package com.obviro.rest.nfv.api.lifecycle;

/**
 * The lifecycle operations on a network service or a virtual network function.
 */
public enum LifecycleEventType {
    /**
     * A new constant is allowed in no status until a status lists it.
     */
    INSTANTIATE,
    TERMINATE,
    SCALE_IN,
    SCALE_OUT,
    START,
    STOP,
    RESUME,
    SUSPEND,
    MIGRATE,
    DIAGNOSTICS,
    HEAL,
    DISASTER_RECOVERY,
    UPGRADE,
    SHUTDOWN
}
