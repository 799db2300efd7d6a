package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.common.pattern.IValueEnum;

/**
 * Whether a service is monitored; the value is the status code.
 */
public enum MonitorStatus implements IValueEnum<Integer> {

    INACTIVE(0),
    ACTIVE(1);

    private final int code;

    MonitorStatus(int code) {
        this.code = code;
    }

    @Override
    public Integer value() {
        return code;
    }

    /**
     * @return the status with the code, or null when there is none
     */
    public static MonitorStatus valueOf(int code) {
        // This overloads the enum's own valueOf(String), which takes a name and throws on a miss;
        // this one takes the code.
        return IValueEnum.Resolver.resolve(MonitorStatus.class, code);
    }
}
