package com.obviro.redcell.interfaces.dap.dto;

import com.obviro.common.pattern.IValueEnum;

/**
 * The units a retention time is given in; the values are those of the client's time units.
 */
public enum RetainDurationType implements IValueEnum<Integer> {

    /**
     * Each value must stay unique, since resolve maps a value back to exactly one constant.
     */
    DAYS(4), WEEKS(5), MONTHS(6), YEARS(7);

    private final int value;

    RetainDurationType(int value) {
        this.value = value;
    }

    @Override
    public Integer value() {
        return value;
    }

    /**
     * @return the unit with the value, or null when there is none
     */
    public static RetainDurationType resolve(int value) {
        return IValueEnum.Resolver.resolve(RetainDurationType.class, value);
    }
}
