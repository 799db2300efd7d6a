package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.common.pattern.IValueEnum;

/**
 * Where a service stands in its life; the value is the code stored in the service's state
 * attribute.
 */
public enum ServiceState implements IValueEnum<String> {

    NOT_PROVISIONED("0"),
    PROVISIONED("1"),
    INCOMPLETE("2"),
    TEMPLATE("3"),
    DATA_ONLY("4");

    /**
     * The codes are the text "0" to "4"; a stored state maps back only while each entry keeps its
     * code.
     */
    private final String code;

    ServiceState(String code) {
        this.code = code;
    }

    @Override
    public String value() {
        return code;
    }
}
