package com.obviro.transport.filter;

import com.obviro.transport.beans.AttributeInfo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * An attribute compared with a set of values (IN, NOT_IN, ...).
 */
public class FilterSetCriteria<V extends Serializable & Comparable<V>> extends FilterAttributeCriteria {

    private static final long serialVersionUID = 1L;

    /**
     * Never null, because setValues replaces null with an empty set. Hash-based, so duplicates
     * collapse and the printed order is not fixed.
     */
    private Set<V> values = new HashSet<V>();

    public FilterSetCriteria() {
    }

    public FilterSetCriteria(AttributeInfo attribute, FilterOperator operator, Set<V> values) {
        super(attribute, operator);
        // Goes through the setter so a null set is replaced here as well.
        setValues(values);
    }

    @Override
    public FilterCriteriaType getType() {
        return FilterCriteriaType.SET_CRITERIA;
    }

    public Set<V> getValues() {
        return values;
    }

    public void setValues(Set<V> values) {
        this.values = values != null ? values : new HashSet<V>();
    }

    @Override
    public String getDisplayString() {
        return attributeLabel() + " " + operatorLabel() + " " + values;
    }
}
