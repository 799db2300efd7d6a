package com.obviro.transport.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria joined by one operator: all of them (AND) or any of them (OR). Groups nest.
 */
public class FilterCriteriaGroup extends FilterCriteriaBase {

    private static final long serialVersionUID = 1L;

    private FilterConcatOperator operator;
    /**
     * Never null, because the setter replaces null with an empty list.
     */
    private List<FilterCriteriaBase> criteriaList = new ArrayList<FilterCriteriaBase>();

    public FilterCriteriaGroup() {
        this(FilterConcatOperator.AND);
    }

    public FilterCriteriaGroup(FilterConcatOperator operator) {
        this.operator = operator;
    }

    @Override
    public FilterCriteriaType getType() {
        return FilterCriteriaType.GROUP_CRITERIA;
    }

    public FilterConcatOperator getOperator() {
        return operator;
    }

    public void setOperator(FilterConcatOperator operator) {
        this.operator = operator;
    }

    public List<FilterCriteriaBase> getCriteriaList() {
        return criteriaList;
    }

    public void setCriteriaList(List<FilterCriteriaBase> criteriaList) {
        // The given list is kept as is, not copied, so the caller's later changes show here.
        this.criteriaList = criteriaList != null ? criteriaList : new ArrayList<FilterCriteriaBase>();
    }

    /**
     * Appends a criteria to this group; returns this group, for chaining.
     */
    public FilterCriteriaGroup addFilter(FilterCriteriaBase criteria) {
        // Null criteria are skipped, so nulls never enter the list through this method.
        if (criteria != null) {
            criteriaList.add(criteria);
        }
        return this;
    }

    @Override
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder("(");
        // Joins with the constant name, e.g. "(a Equals 1 OR b Equals 2)"; an empty group shows as
        // "()".
        String join = " " + operator + " ";
        for (int i = 0; i < criteriaList.size(); i++) {
            if (i > 0) {
                sb.append(join);
            }
            sb.append(criteriaList.get(i).getDisplayString());
        }
        return sb.append(')').toString();
    }
}
