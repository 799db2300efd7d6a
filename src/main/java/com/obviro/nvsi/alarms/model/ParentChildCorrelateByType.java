package com.obviro.nvsi.alarms.model;

/**
 * What a child alarm and its parent alarm must share to be correlated.
 */
public enum ParentChildCorrelateByType
{
    /**
     * SAME_ENTITY is what a new ParentChildCorrelationData correlates by until it is set
     * otherwise.
     */
    SAME_ENTITY("Same Entity"), SAME_EQUIPMENT("Same Equipment"), CORRELATION_KEY("Correlation Key");

    private final String displayName;

    private ParentChildCorrelateByType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
