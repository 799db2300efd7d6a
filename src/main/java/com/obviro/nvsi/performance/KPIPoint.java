package com.obviro.nvsi.performance;

import java.io.Serializable;
import java.util.Date;

/**
 * One value of a KPI and when it was polled. Its string form is the value's.
 */
public class KPIPoint implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Double value;
    private Date timePolled;

    @Override
    public String toString()
    {
        // The value is boxed and may be null, in which case this gives the text "null".
        return String.valueOf(value);
    }

    public Double getValue()
    {
        return value;
    }

    public void setValue(Double value)
    {
        this.value = value;
    }

    public Date getTimePolled()
    {
        return timePolled;
    }

    public void setTimePolled(Date timePolled)
    {
        this.timePolled = timePolled;
    }
}
