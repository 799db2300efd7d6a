package com.obviro.rest.nfv.api.record;

import static com.obviro.rest.nfv.api.lifecycle.LifecycleEventType.*;

import java.util.EnumSet;

import com.obviro.rest.nfv.api.lifecycle.LifecycleEventType;

/**
 * The states of a virtual network function record by their stored code, with the lifecycle
 * operations each state allows.
 */
public enum VnfStatus {
    /**
     * The codes are stored and must stay unique and unchanged. They differ from
     * NetworkServiceStatus from 4 on: here 4 is SUSPENDED, there it is FAILED.
     */
    NOT_INSTANTIATED(0, INSTANTIATE),
    INSTANTIATING(1),
    STARTED(2, TERMINATE, SCALE_IN, SCALE_OUT, STOP, SUSPEND, MIGRATE, DIAGNOSTICS, HEAL, DISASTER_RECOVERY,
            UPGRADE, SHUTDOWN),
    STOPPED(3, START, TERMINATE, MIGRATE, DIAGNOSTICS, UPGRADE, SHUTDOWN),
    SUSPENDED(4, RESUME, TERMINATE, DIAGNOSTICS),
    FAILED(5, TERMINATE, DIAGNOSTICS, HEAL, DISASTER_RECOVERY),
    /**
     * Like INSTANTIATING, this transitional state allows no operation.
     */
    TERMINATING(6),
    TERMINATED(7, INSTANTIATE);

    private final int value;
    private final EnumSet<LifecycleEventType> operations;

    private VnfStatus(int value, LifecycleEventType... operations) {
        this.value = value;
        // Filled from an empty set, since EnumSet.of needs at least one element.
        this.operations = EnumSet.noneOf(LifecycleEventType.class);
        for (LifecycleEventType operation : operations) {
            this.operations.add(operation);
        }
    }

    /**
     * @return the status of the code
     * @throws IllegalArgumentException for a code of no status
     */
    public static VnfStatus resolve(int value) {
        // Linear scan; an unknown code throws rather than returning null.
        for (VnfStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("No VNF status of code " + value);
    }

    /**
     * @return the operations allowed in the status (none for null), as a set of the caller's own
     */
    public static EnumSet<LifecycleEventType> getValidOperations(VnfStatus status) {
        // A copy, so callers cannot change the set the status shares. copyOf of an EnumSet works
        // even when empty.
        return status == null ? EnumSet.noneOf(LifecycleEventType.class) : EnumSet.copyOf(status.operations);
    }
}
