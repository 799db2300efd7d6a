package com.obviro.nvsi.alarms.model;

/**
 * How a child alarm is correlated with its parent: the parent causes it, or blocks (masks) it.
 */
public enum CorrelatedType
{
    /**
     * CAUSING is the default resulting state of a new ParentChildCorrelationData.
     */
    CAUSING("Causing"), BLOCKING("Blocking");

    private final String displayName;

    private CorrelatedType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
