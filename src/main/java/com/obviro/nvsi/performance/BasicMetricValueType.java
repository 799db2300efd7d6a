package com.obviro.nvsi.performance;

/**
 * The kind of value a basic metric has.
 */
public enum BasicMetricValueType
{
    /**
     * Declaration order fixes the ordinals, so reordering changes ordinal() values.
     */
    PERCENT, MILLISECONDS, DEGREES
}
