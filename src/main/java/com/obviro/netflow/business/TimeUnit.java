package com.obviro.netflow.business;

import java.util.Calendar;

/**
 * The units of a relative traffic time range.
 */
public enum TimeUnit {
    Minutes(Calendar.MINUTE),
    Hours(Calendar.HOUR_OF_DAY),
    /**
     * Adding to DAY_OF_MONTH rolls over into earlier months, so 5 Days always means five whole
     * days.
     */
    Days(Calendar.DAY_OF_MONTH),
    Months(Calendar.MONTH);

    private final int calendarField;

    private TimeUnit(int calendarField) {
        this.calendarField = calendarField;
    }

    /**
     * @return the {@link Calendar} field that counts this unit
     */
    int calendarField() {
        return calendarField;
    }
}
