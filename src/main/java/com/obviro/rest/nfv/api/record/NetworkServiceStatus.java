package com.obviro.rest.nfv.api.record;

import static com.obviro.rest.nfv.api.lifecycle.LifecycleEventType.*;

import java.util.EnumSet;

import com.obviro.rest.nfv.api.lifecycle.LifecycleEventType;

/**
 * The states of a network service record by their stored code, with the lifecycle operations each
 * state allows.
 */
public enum NetworkServiceStatus {
    /**
     * The codes are stored, so each must stay unique and unchanged. resolve returns the first
     * status of a code.
     */
    NOT_INSTANTIATED(0, INSTANTIATE),
    /**
     * The transitional states, INSTANTIATING and TERMINATING, allow no operation at all.
     */
    INSTANTIATING(1),
    NORMAL(2, TERMINATE, SCALE_IN, SCALE_OUT, DIAGNOSTICS, HEAL, DISASTER_RECOVERY, UPGRADE, SHUTDOWN),
    DEGRADED(3, TERMINATE, DIAGNOSTICS, HEAL, DISASTER_RECOVERY, SHUTDOWN),
    FAILED(4, TERMINATE, DIAGNOSTICS, HEAL, DISASTER_RECOVERY),
    TERMINATING(5),
    TERMINATED(6, INSTANTIATE);

    private final int value;
    private final EnumSet<LifecycleEventType> operations;

    private NetworkServiceStatus(int value, LifecycleEventType... operations) {
        this.value = value;
        // Built empty and then filled, because EnumSet.of needs at least one element and some
        // states pass none.
        this.operations = EnumSet.noneOf(LifecycleEventType.class);
        for (LifecycleEventType operation : operations) {
            this.operations.add(operation);
        }
    }

    /**
     * @return the status of the code
     * @throws IllegalArgumentException for a code of no status
     */
    public static NetworkServiceStatus resolve(int value) {
        // A linear scan over seven states; values() returns a new array on each call.
        for (NetworkServiceStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("No network service status of code " + value);
    }

    /**
     * @return the operations allowed in the status (none for null), as a set of the caller's own
     */
    public static EnumSet<LifecycleEventType> getValidOperations(NetworkServiceStatus status) {
        // The copy keeps callers from changing the set shared by every use of the status. Copying
        // an EnumSet works even when it is empty.
        return status == null ? EnumSet.noneOf(LifecycleEventType.class) : EnumSet.copyOf(status.operations);
    }
}
