package com.obviro.nvsi.schedule;

/**
 * The unit of a schedule's interval when it repeats {@link RecurrenceType#EVERY} n units.
 * {@link #unit()} is the key of the unit's label in the schedule messages.
 */
public enum RecurrenceUnit
{
    /**
     * Each key must have a label in the schedule messages, so a renamed key needs its message
     * renamed.
     */
    MINUTES("minutes"),
    HOURS("hours"),
    DAYS("days"),
    WEEKS("weeks"),
    MONTHS("months");

    private final String unit;

    private RecurrenceUnit(String unit)
    {
        this.unit = unit;
    }

    public String unit()
    {
        return unit;
    }
}
