package com.obviro.transport.filter;

import com.obviro.transport.beans.AttributeInfo;

/**
 * A criteria on one attribute with an operator; the base of every criteria but the group.
 */
public abstract class FilterAttributeCriteria extends FilterCriteriaBase {

    private static final long serialVersionUID = 1L;

    private AttributeInfo attribute;
    private FilterOperator operator;

    protected FilterAttributeCriteria() {
    }

    protected FilterAttributeCriteria(AttributeInfo attribute, FilterOperator operator) {
        this.attribute = attribute;
        this.operator = operator;
    }

    public AttributeInfo getAttribute() {
        return attribute;
    }

    public void setAttribute(AttributeInfo attribute) {
        this.attribute = attribute;
    }

    public FilterOperator getOperator() {
        return operator;
    }

    public void setOperator(FilterOperator operator) {
        this.operator = operator;
    }

    protected String attributeLabel() {
        if (attribute == null) {
            return "";
        }
        // Prefers getName() and falls back to getAttrName() only when it is null. An unset
        // attribute gives an empty label.
        return attribute.getName() != null ? attribute.getName() : attribute.getAttrName();
    }

    protected String operatorLabel() {
        // Uses the long description, e.g. "Equals" rather than "=", so display strings read as
        // words.
        return operator != null ? operator.getDescription() : "";
    }
}
