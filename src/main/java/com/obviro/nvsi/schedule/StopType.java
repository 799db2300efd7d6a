package com.obviro.nvsi.schedule;

/**
 * When a repeating schedule stops: at an end date, after a number of runs, or never.
 */
public enum StopType
{
    /**
     * DATE uses ScheduleData's endDate, OCCURENCE its occurence.
     */
    DATE, OCCURENCE, NEVER
}
