package com.obviro.transport.filter;

import com.obviro.transport.beans.AttributeInfo;

import java.io.Serializable;
import java.util.Set;

/**
 * An attribute that refers to entities of another type, compared with a set of their OIDs.
 */
public class FilterReferenceCriteria<V extends Serializable & Comparable<V>> extends FilterSetCriteria<V> {

    private static final long serialVersionUID = 1L;

    /**
     * The type the referred OIDs belong to; null after the no-argument constructor.
     */
    private String entityType;

    public FilterReferenceCriteria() {
    }

    public FilterReferenceCriteria(String entityType, AttributeInfo attribute, FilterOperator operator, Set<V> values) {
        super(attribute, operator, values);
        this.entityType = entityType;
    }

    @Override
    public FilterCriteriaType getType() {
        // Reports its own kind, so it is told apart from a plain set criteria even though it
        // extends one.
        return FilterCriteriaType.REFERENCE_CRITERIA;
    }

    /**
     * The type of the referred entities.
     */
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
