package com.obviro.transport.filter;

/**
 * How the criteria of a group are joined.
 */
public enum FilterConcatOperator {
    /**
     * The description is meant for users; a group's display string joins with the constant name
     * instead.
     */
    AND("All of"),
    OR("Any of");

    private final String description;

    FilterConcatOperator(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
