package com.obviro.web.component.chart;

/**
 * Granularity codes for the X axis of line charts; the values are not consecutive, so they are not
 * positions in a list.
 */
public interface ILineChartDefs {
    /**
     * Line Graphs what should be the granularity of the X axis.  No Granularity
     */
    int GRANULARITY_NONE = 0;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every 30 seconds.
     */
    int GRANULARITY_THIRTY_SECONDS = 4;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every minute.
     */
    int GRANULARITY_MINUTES = 5;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every ten minutes.
     */
    int GRANULARITY_TEN_MINUTES = 8;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every hour.
     */
    int GRANULARITY_HOURS = 10;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every day.
     */
    int GRANULARITY_DAYS = 13;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every week.
     */
    int GRANULARITY_WEEKS = 15;
    /**
     * Line Graphs what should be the granularity of the X axis.  Drawn once for every month.
     */
    int GRANULARITY_MONTHS = 16;
}
