package com.obviro.transport.filter;

/**
 * The kind of a criteria node; each FilterCriteriaBase subclass answers one.
 */
public enum FilterCriteriaType {
    /**
     * A subclass may report a narrower kind than its parent, as reference and membership criteria
     * do over set criteria.
     */
    GROUP_CRITERIA,
    VALUE_CRITERIA,
    RANGE_CRITERIA,
    SET_CRITERIA,
    REFERENCE_CRITERIA,
    MEMBERSHIP_CRITERIA,
    DATE_RELATIVE_CRITERIA
}
