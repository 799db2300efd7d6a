package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.common.pattern.IValueEnum;

/**
 * How a service's data stands against the network; the value is the status code, which also
 * numbers the status messages.
 */
public enum ServiceStatus implements IValueEnum<Integer> {

    OK(0),
    DRAFT(1),
    USER_DRAFT(2),
    MODIFIED(3),
    ERROR(4),
    COMPROMISED(5),
    IMPORTED(6),
    NOT_FOUND(7),
    DELETED(8);

    /**
     * The codes also number the status messages, so renumbering an entry brings up the wrong
     * message.
     */
    private final int code;

    ServiceStatus(int code) {
        this.code = code;
    }

    @Override
    public Integer value() {
        return code;
    }
}
