package com.obviro.nvsi.schedule.model;

import com.obviro.nvsi.schedule.RecurrenceType;
import com.obviro.nvsi.schedule.RecurrenceUnit;
import com.obviro.nvsi.schedule.StopType;

import java.io.Serializable;
import java.util.Date;

/**
 * A schedule: when it starts, how it repeats and when it stops. A new schedule runs once, now,
 * and is enabled; its oid is null until it is stored.
 */
public class ScheduleData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String scheduleOID;
    private String description;
    /**
     * The moment the object is made, not when it is stored or run.
     */
    private Date startDate = new Date();
    private RecurrenceType recurrenceType = RecurrenceType.ONLY_ONCE;
    /**
     * Used with recurrenceUnit for EVERY: the defaults, 1 and DAYS, repeat once a day.
     */
    private int interval = 1;
    private RecurrenceUnit recurrenceUnit = RecurrenceUnit.DAYS;
    private StopType stopType = StopType.NEVER;
    /**
     * Read for StopType.DATE; null until set.
     */
    private Date endDate;
    /**
     * The number of runs for StopType.OCCURENCE; 0 until set.
     */
    private int occurence;
    /**
     * Runs so far; starts at 0.
     */
    private int executionCount;
    private boolean enabled = true;

    public String getScheduleOID()
    {
        return scheduleOID;
    }

    public void setScheduleOID(String scheduleOID)
    {
        this.scheduleOID = scheduleOID;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public RecurrenceType getRecurrenceType()
    {
        return recurrenceType;
    }

    public void setRecurrenceType(RecurrenceType recurrenceType)
    {
        this.recurrenceType = recurrenceType;
    }

    public int getInterval()
    {
        return interval;
    }

    /**
     * No check here: zero or a negative value is stored as given.
     */
    public void setInterval(int interval)
    {
        this.interval = interval;
    }

    public RecurrenceUnit getRecurrenceUnit()
    {
        return recurrenceUnit;
    }

    public void setRecurrenceUnit(RecurrenceUnit recurrenceUnit)
    {
        this.recurrenceUnit = recurrenceUnit;
    }

    public StopType getStopType()
    {
        return stopType;
    }

    public void setStopType(StopType stopType)
    {
        this.stopType = stopType;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public int getOccurence()
    {
        return occurence;
    }

    public void setOccurence(int occurence)
    {
        this.occurence = occurence;
    }

    public int getExecutionCount()
    {
        return executionCount;
    }

    public void setExecutionCount(int executionCount)
    {
        this.executionCount = executionCount;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
