package com.obviro.transport.filter;

import com.obviro.transport.beans.AttributeInfo;

import java.io.Serializable;

/**
 * An attribute compared with a single value.
 */
public class FilterValueCriteria<V extends Serializable & Comparable<V>> extends FilterAttributeCriteria {

    private static final long serialVersionUID = 1L;

    private V value;

    public FilterValueCriteria() {
    }

    public FilterValueCriteria(AttributeInfo attribute, FilterOperator operator, V value) {
        super(attribute, operator);
        this.value = value;
    }

    /**
     * The attribute given by its name only.
     */
    public FilterValueCriteria(String attrName, FilterOperator operator, V value) {
        this(AttributeInfo.of(attrName), operator, value);
    }

    @Override
    public FilterCriteriaType getType() {
        return FilterCriteriaType.VALUE_CRITERIA;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    @Override
    public String getDisplayString() {
        // A null value shows as nothing and leaves a trailing space, e.g. "Name Equals ".
        return attributeLabel() + " " + operatorLabel() + " " + (value != null ? value : "");
    }
}
