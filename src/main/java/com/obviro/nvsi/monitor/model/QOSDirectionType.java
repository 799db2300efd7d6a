package com.obviro.nvsi.monitor.model;

/**
 * The direction of a QOS policy on an interface; {@link #value()} is the direction's code.
 */
public enum QOSDirectionType
{
    INPUT(1), OUTPUT(2);

    /**
     * Stored codes use this, not ordinal(): INPUT is 1, though its ordinal is 0.
     */
    private final int value;

    private QOSDirectionType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
