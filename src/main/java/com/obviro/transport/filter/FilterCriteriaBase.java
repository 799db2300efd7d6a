package com.obviro.transport.filter;

import java.io.Serializable;

/**
 * A node of a filter's criteria tree: a group or a single condition on one attribute. Its flags
 * ({@link FilterCriteriaProperty}) are kept as one bit mask.
 */
public abstract class FilterCriteriaBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 means no flag is set.
     */
    private int properties;

    public abstract FilterCriteriaType getType();

    /**
     * A one-line text of the condition, as shown to a user who may not edit it.
     */
    public abstract String getDisplayString();

    public int getProperties() {
        return properties;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }

    /**
     * Turns the given flag on, keeping the others.
     */
    public void setProperty(FilterCriteriaProperty property) {
        // Flags can only be added here; to clear one, call setProperties with that bit removed.
        this.properties |= property.getValue();
    }

    public boolean isPropertySet(FilterCriteriaProperty property) {
        // For example, properties 0x201 report both NOT and HIDDEN as set.
        return (properties & property.getValue()) != 0;
    }

    public boolean isHidden() {
        return isPropertySet(FilterCriteriaProperty.HIDDEN);
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
