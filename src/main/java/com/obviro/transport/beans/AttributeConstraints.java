package com.obviro.transport.beans;

import com.obviro.transport.filter.FilterOperator;

import java.io.Serializable;

/**
 * What an attribute allows: for a reference, the type of the entities it refers to; for filters,
 * the operators that may be used on it.
 */
public class AttributeConstraints implements Serializable {

    private static final long serialVersionUID = 1L;

    private String refEntityType;
    private FilterOperator[] filterOpers = new FilterOperator[0];

    public AttributeConstraints() {
    }

    public AttributeConstraints(String refEntityType, FilterOperator... filterOpers) {
        this.refEntityType = refEntityType;
        // Never null: the field starts empty, and a null array here becomes an empty one.
        this.filterOpers = filterOpers != null ? filterOpers : new FilterOperator[0];
    }

    public String getRefEntityType() {
        return refEntityType;
    }

    public FilterOperator[] getFilterOpers() {
        // The array itself is returned, so a caller's changes to it change this object.
        return filterOpers;
    }
}
