/*
 * Holds a chart time window, either as a fixed start and end pair (RANGE) or as a duration counted
 * back from now (TIMESPAN). In TIMESPAN mode, start and end stay null until update() runs.
 * update() then recomputes them from the current clock. For hour and day units, it may snap the
 * window to the top of the hour or the start of the day, depending on the rollup chosen through
 * the rollup methods. toString builds a localized label from the message bundle loaded in the
 * constructors. equals and hashCode compare mode, duration and both dates, but not the rollup.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.msg.IMessages;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class APMDateRange {

    public static enum MODE {
        TIMESPAN, RANGE
    }

    public static enum ROLLUP {
        NONE, AUTO, HOURLY, DAILY
    }

    /**
     * The pattern gives month/day/year with a 12-hour clock and an AM/PM marker; toString uses it
     * in RANGE mode only.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    private Date                          start      = null;
    private Date                          end        = null;
    private TimeDuration                  duration   = null;
    private MODE                          currentMODE = MODE.TIMESPAN;
    private IMessages                     msgs;
    /**
     * Only update() reads this, and only for HOURS and DAYS units; it is left out of equals and
     * hashCode.
     */
    private ROLLUP                        rollupType = ROLLUP.NONE;
    
    
    public void clearRollup()
    {
        rollupType = ROLLUP.NONE;
    }

    public void rollupAuto()
    {
        rollupType = ROLLUP.AUTO;
    }

    public void rollupHourly()
    {
        rollupType = ROLLUP.HOURLY;
    }

    public void rollupDaily()
    {
        rollupType = ROLLUP.DAILY;
    }

    /**
     * The default window is the last 30 minutes, in TIMESPAN mode.
     */
    public APMDateRange()
    {
        this(new TimeDuration(30L, TimeUnit.MINUTES));
    }

    /**
     * In RANGE mode duration stays null, and update() never changes these dates.
     */
    public APMDateRange(Date start, Date end)
    {
        this.start = start;
        this.end = end;
        currentMODE = MODE.RANGE;
        msgs = MessageFactory.load("localization.pm_messages");
    }

    public APMDateRange(TimeDuration duration)
    {
        this.duration = duration;
        currentMODE = MODE.TIMESPAN;
        msgs = MessageFactory.load("localization.pm_messages");
    }

    /**
     * Does nothing in RANGE mode. Otherwise it converts the duration to milliseconds and ends the
     * window at the current time. For example, 30 minutes becomes 1,800,000 ms, so start = now -
     * 1,800,000.
     */
    public void update()
    {
        if (currentMODE == MODE.TIMESPAN)
        {
            long timeSpan = duration.getDuration();
            TimeUnit timeUnits = duration.getUnit();
            long currentTime = System.currentTimeMillis();
            switch (timeUnits)
            {
            case SECONDS:
                timeSpan = timeSpan * 1000;
                break;
            case MINUTES:
                timeSpan = timeSpan * 60 * 1000;
                break;
            case HOURS:
            {
                // timeSpan is still the raw hour count here. The hourly conversion below only runs
                // when this branch is not taken.
                if( rollupType == ROLLUP.AUTO || rollupType == ROLLUP.HOURLY)
                {
                    // align to the top of the current hour
                    Calendar cal = new GregorianCalendar();
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    end = cal.getTime();
                    // Goes back timeSpan hours plus 5 extra minutes, then ends 1 ms before the
                    // hour mark. For example, 2 hours at 14:37 gives end 14:00, start 11:55, and a
                    // final end of 13:59:59.999.
                    start = new Date( end.getTime() - (timeSpan * 3600 * 1000 + 5*60*1000) );
                    end = new Date(end.getTime() - 1L);
                    return;
                }
                timeSpan = timeSpan * 60 * 60 * 1000;
                break;
            }
            case DAYS:
            {
                // Applies for an explicit DAILY rollup, or for AUTO with more than 2 days. Shorter
                // AUTO spans fall through to a plain rolling window.
                if(rollupType == ROLLUP.DAILY || (rollupType == ROLLUP.AUTO && timeSpan > 2))
                {
                    // align to the start of the current day
                    Calendar cal = new GregorianCalendar();
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    end = cal.getTime();
                    // Goes back timeSpan days plus one extra hour from local midnight. For
                    // example, 3 days gives start = midnight - 73 h.
                    start = new Date( end.getTime() - (timeSpan * 24 * 3600 * 1000 + 3600*1000) );
                    // Only spans longer than one day pull the end back 1 ms. A one-day daily
                    // window ends exactly at midnight.
                    if( timeSpan > 1)
                    {
                        end = new Date(end.getTime() - 1L);
                    }
                    return;
                }
                timeSpan = timeSpan * 24 * 60 * 60 * 1000;
                break;
            }
            case WEEKS:
                timeSpan = timeSpan * 7 * 24 * 60 * 60 * 1000;
                break;
            case MONTHS:
                // Months, quarters and years are approximated as 30, 90 and 365 days of 86,400,000
                // ms each.
                timeSpan = timeSpan * 24 * 60 * 60 * 1000 * 30;
                break;
            case QUARTERS:
                timeSpan = timeSpan * 24 * 60 * 60 * 1000 * 90;
                break;
            case YEARS:
                timeSpan = timeSpan * 24 * 60 * 60 * 1000 * 365;
                break;
            // Any other unit leaves the raw count in place, so it is used directly as
            // milliseconds.
            default:
                break;
            }
            end = new Date(currentTime);
            start = new Date(currentTime - timeSpan);
        }
    }

    public Date getStart()
    {
        return start;
    }

    public Date getEnd()
    {
        return end;
    }

    public MODE getMode()
    {
        return currentMODE;
    }

    /**
     * In RANGE mode this returns null, matching the null duration set by the date constructor.
     */
    public TimeDuration getDuration()
    {
        if (currentMODE == MODE.TIMESPAN)
            return duration;
        else
            return null;
    }

    /**
     * Hashes the same four fields that equals compares, so equal ranges hash equally. Two TIMESPAN
     * ranges with the same duration differ once update() has run at different times.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (currentMODE == null ? 0 : currentMODE.hashCode());
        result = prime * result + (duration == null ? 0 : duration.hashCode());
        result = prime * result + (end == null ? 0 : end.hashCode());
        result = prime * result + (start == null ? 0 : start.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        APMDateRange other = (APMDateRange) obj;
        if (currentMODE != other.currentMODE)
            return false;
        if (duration == null)
        {
            if (other.duration != null)
                return false;
        }
        else if (!duration.equals(other.duration))
            return false;
        if (end == null)
        {
            if (other.end != null)
                return false;
        }
        else if (!end.equals(other.end))
            return false;
        if (start == null)
        {
            if (other.start != null)
                return false;
        }
        else if (!start.equals(other.start))
            return false;
        return true;
    }

    /**
     * TIMESPAN uses variant 1 of the "DateRange" message with the count and unit description.
     * RANGE uses variant 2 with both dates formatted. duration must be non-null in TIMESPAN mode,
     * because it is dereferenced.
     */
    @Override
    public String toString()
    {
        String s = "";
        if (currentMODE == MODE.TIMESPAN)
        {
            long timeSpan = duration.getDuration();
            TimeUnit timeUnits = duration.getUnit();
            s = msgs.get("DateRange", 1, new String[]
            {
                    timeSpan + "", timeUnits.getDescription()
            });
        }
        else
        {
            s = msgs.get("DateRange", 2, new String[]
            {
                    dateFormat.format(start), dateFormat.format(end)
            });
        }
        return s;
    }
}
