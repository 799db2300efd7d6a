package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An attribute whose value is one of a set of codes, each with a display name.
 */
public class CodedValueAttribute extends Attribute {

    private static final long serialVersionUID = 1L;

    private Map<String, String> validValuesMap = new LinkedHashMap<String, String>();

    public CodedValueAttribute() {
        setType(DataType.CODED_VALUE);
    }

    /**
     * Display name by code, in the order the codes are offered.
     */
    public Map<String, String> getValidValuesMap() {
        // Changing this map does not change the valid values. Only setValidValuesMap keeps the two
        // in step.
        return validValuesMap;
    }

    /**
     * Sets the codes with their display names; the codes become the valid values.
     */
    public void setValidValuesMap(Map<String, String> validValuesMap) {
        // Copied in order. A null map leaves no codes, and then no choice restriction applies to
        // the value.
        this.validValuesMap = validValuesMap != null ? new LinkedHashMap<String, String>(validValuesMap)
                : new LinkedHashMap<String, String>();
        // Only the codes become valid values, so a display name given as the value fails
        // validation.
        setValidValues(new ArrayList<Serializable>(this.validValuesMap.keySet()));
    }
}
