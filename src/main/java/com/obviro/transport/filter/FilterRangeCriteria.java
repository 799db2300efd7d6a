package com.obviro.transport.filter;

import java.io.Serializable;

/**
 * An attribute between a low and a high value; the NOT flag turns it into "not between", the
 * EXCLUDE_LOW_VALUE and EXCLUDE_HIGH_VALUE flags leave the bounds out.
 */
public class FilterRangeCriteria<V extends Serializable & Comparable<V>> extends FilterAttributeCriteria {

    private static final long serialVersionUID = 1L;

    /**
     * Either bound may be null, and nothing here checks that the low bound is not above the high
     * one.
     */
    private V lowValue;
    private V highValue;

    public FilterRangeCriteria() {
    }

    @Override
    public FilterCriteriaType getType() {
        return FilterCriteriaType.RANGE_CRITERIA;
    }

    @Override
    public FilterOperator getOperator() {
        // Answers from the NOT flag alone, whatever operator was stored.
        return isPropertySet(FilterCriteriaProperty.NOT) ? FilterOperator.NOT_BETWEEN : FilterOperator.BETWEEN;
    }

    public V getLowValue() {
        return lowValue;
    }

    public void setLowValue(V lowValue) {
        this.lowValue = lowValue;
    }

    public V getHighValue() {
        return highValue;
    }

    public void setHighValue(V highValue) {
        this.highValue = highValue;
    }

    @Override
    public String getDisplayString() {
        // An unset bound prints as "null", and the excluded-bound flags leave the text unchanged.
        return attributeLabel() + " " + operatorLabel() + " " + lowValue + " and " + highValue;
    }
}
