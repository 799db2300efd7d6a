package com.obviro.netflow.business;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The time span of a traffic query: absolute (from a start to an end date), relative (the last
 * so many units up to now) or a named relative time frame.
 */
public class TimeRange implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum TimeRangeType {
        Absolute,
        Relative,
        NamedRelative
    }

    /**
     * The named relative time frames.
     */
    public enum TimeFrame {
        Last15Minutes,
        LastHour,
        Last6Hours,
        Last24Hours,
        Last5Days,
        Last30Days,
        Last12Months
    }

    private TimeRangeType type;
    private Date startTime;
    private Date endTime;
    private int relativeTimeValue;
    private TimeUnit relativeTimeUnit;
    private TimeFrame timeFrame;

    /**
     * A relative range, empty until {@link #setRange(int, TimeUnit)} gives it its span.
     */
    public TimeRange() {
        // Until a span is set, the unit is null, so getStartTime and getEndTime return the null
        // absolute fields.
        this(TimeRangeType.Relative);
    }

    public TimeRange(TimeRangeType type) {
        this.type = type;
    }

    /**
     * Makes this the absolute range from start to end.
     */
    public void setRange(Date start, Date end) {
        // The relative value and unit are kept but ignored once the type is Absolute.
        this.type = TimeRangeType.Absolute;
        this.startTime = start;
        this.endTime = end;
    }

    /**
     * Makes this the relative range of the last {@code value} units.
     */
    public void setRange(int value, TimeUnit unit) {
        // The stored start and end dates are kept, but ignored while the type is Relative.
        this.type = TimeRangeType.Relative;
        this.relativeTimeValue = value;
        this.relativeTimeUnit = unit;
    }

    public boolean isAbsolute() {
        return type == TimeRangeType.Absolute;
    }

    public boolean isRelative() {
        return type == TimeRangeType.Relative;
    }

    public boolean isNamedRelative() {
        return type == TimeRangeType.NamedRelative;
    }

    public int getRelativeTimeValue() {
        return relativeTimeValue;
    }

    public TimeUnit getRelativeTimeUnit() {
        return relativeTimeUnit;
    }

    /**
     * @return the time frame of a named relative range
     */
    public TimeFrame getTimeFrame() {
        return timeFrame;
    }

    /**
     * @return the start of an absolute range; for a relative one, the time the given number of
     *         units before now; otherwise null
     */
    public Date getStartTime() {
        // A relative range with no unit falls through to the stored start, which is null unless
        // setRange(Date, Date) ran earlier.
        if (isRelative() && relativeTimeUnit != null) {
            Calendar start = Calendar.getInstance();
            // Computed again on each call: 15 Minutes read at 10:30 gives 10:15. Calendar.add
            // carries into larger fields, so 2 Hours read at 01:00 gives 23:00 of the day before.
            start.add(relativeTimeUnit.calendarField(), -relativeTimeValue);
            return start.getTime();
        }
        return startTime;
    }

    /**
     * @return the end of an absolute range; for a relative one, now; otherwise null
     */
    public Date getEndTime() {
        if (isRelative() && relativeTimeUnit != null) {
            // A new now on each call, so an end read after the start may lie slightly more than
            // the span after it.
            return new Date();
        }
        return endTime;
    }
}
