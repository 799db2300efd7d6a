package com.obviro.nvsi.schedule;

/**
 * How a schedule repeats. {@link #type()} is the key of the type's label in the schedule
 * messages.
 */
public enum RecurrenceType
{
    /**
     * Each key must have a label in the schedule messages; renaming one means renaming its message
     * too.
     */
    ONLY_ONCE("once"),
    ONLY_AT_STARTUP("startup"),
    EVERY("every"),
    INCREMENT_BY_MINUTES("incrementByMinutes");

    private final String type;

    private RecurrenceType(String type)
    {
        this.type = type;
    }

    public String type()
    {
        return type;
    }
}
