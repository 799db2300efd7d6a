package com.obviro.redcell.interfaces.common.action.dto;

import com.obviro.common.pattern.IValueEnum;

/**
 * How the actions of a group run: all at once, or one after the other, going on past a failure
 * (best effort) or halting on the first error.
 */
public enum ExecutionMode implements IValueEnum<Integer> {

    /**
     * ActionGroupDTO stores these int values. Changing or reordering them changes the mode of
     * groups that already hold a value.
     */
    PARALLEL(0), SEQUENTIAL_BE(1), SEQUENTIAL_HOE(2);

    private final int value;

    ExecutionMode(int value) {
        this.value = value;
    }

    @Override
    public Integer value() {
        return value;
    }
}
