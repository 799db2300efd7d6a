package com.obviro.changemgmt.domain.vo;

import com.obviro.common.pattern.IValueEnum;

/**
 * The outcomes of a compliance check by their stored code.
 */
public enum StatusType implements IValueEnum<Integer> {
    /**
     * Keep each number fixed even if constants are reordered, since the code is what is stored.
     */
    STATUS_IN_COMPLIANCE(0),
    STATUS_OUT_OF_COMPLIANCE(1),
    STATUS_NOT_DETERMINED(2);

    private final int value;

    private StatusType(int value) {
        this.value = value;
    }

    @Override
    public Integer value() {
        return value;
    }
}
