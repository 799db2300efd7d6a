package com.obviro.transport.filter;

import com.obviro.transport.beans.AttributeInfo;

import java.io.Serializable;
import java.util.Set;

/**
 * Membership of an entity in groups (containers) of another type, given by their OIDs.
 */
public class FilterMembershipCriteria<V extends Serializable & Comparable<V>> extends FilterSetCriteria<V> {

    private static final long serialVersionUID = 1L;

    /**
     * The type of the groups, not of the filtered entities; null after the no-argument
     * constructor.
     */
    private String entityType;

    public FilterMembershipCriteria() {
    }

    public FilterMembershipCriteria(String entityType, AttributeInfo attribute, FilterOperator operator, Set<V> values) {
        super(attribute, operator, values);
        this.entityType = entityType;
    }

    @Override
    public FilterCriteriaType getType() {
        // Reports its own kind, so it is told apart from a plain set criteria even though it
        // extends one.
        return FilterCriteriaType.MEMBERSHIP_CRITERIA;
    }

    /**
     * The type of the groups.
     */
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
