/*
 * Static helpers for dashboard views. They sort dashboard components by grid position and pick an
 * x-axis label format and a granularity code from the length of a time window. They also copy a
 * date range into a dashboard view model.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.web.component.chart.XFormat;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DashboardUtils {

    static Log LOG = Logger.getLogger(DashboardUtils.class);

    /**
     * Sorts the list in place by row and then by column. For example, components at (1,2), (0,5)
     * and (1,0) end up ordered (0,5), (1,0), (1,2).
     */
    public static final void sortDashboardComponents(
            List<APMDashboardViewComponent> compList) {
        Comparator<APMDashboardViewComponent> comparator =
                new Comparator<APMDashboardViewComponent>() {
                    @Override
                    public int compare(APMDashboardViewComponent comp1,
                                       APMDashboardViewComponent comp2) {
                        if (comp1.getRow() == comp2.getRow()) {
                            return comp1.getColumn() - comp2.getColumn();
                        }
                        return comp1.getRow() - comp2.getRow();
                    }
                };

        Collections.sort(compList, comparator);
    }

    /**
     * Missing dates default to minute labels. The window in milliseconds gives minutes under one
     * hour, hours up to one day, date plus hours above one day and under three days, and day
     * labels from three days on. For example, two days (172,800,000 ms) gives DATE_DATE_HOURS. An
     * end before the start gives a negative window and so minute labels.
     */
    public static XFormat getXFormat(Date start, Date end) {
        XFormat xfmt;

        if (start == null || end == null) {
            return XFormat.DATE_MINUTES;
        }
        long _elapsed = end.getTime() - start.getTime();

        if (_elapsed < 3600000L) { // under one hour
            xfmt = XFormat.DATE_MINUTES;
        } else if (_elapsed < 259200000L) { // within last 3 days
            if (_elapsed > 86400000L) { // over one day
                xfmt = XFormat.DATE_DATE_HOURS;
            } else {
                xfmt = XFormat.DATE_HOURS;
            }
        } else {
            xfmt = XFormat.DATE_DAY;
        }
        return xfmt;
    }

    /**
     * Returns 0 for missing dates or windows under three hours, 10 for windows under three days,
     * and 13 otherwise. For example, a five-hour window (18,000,000 ms) returns 10.
     */
    public static int getGranularity(Date start, Date end) {
        int granularity = 0;

        if (start == null || end == null) {
            return granularity;
        }
        long _elapsed = end.getTime() - start.getTime();

        if (_elapsed < 10800000L) { // under 3 hours
            return granularity;
        } else if (_elapsed < 259200000L) { // within last 3 days
            return 10;
        }
        return 13;
    }

    /**
     * A TIMESPAN range sets type 1, the duration, narrowed to int, and its unit code. A RANGE
     * range sets type 2 with its start and end dates. Any other mode leaves the model unchanged,
     * and a null range only logs a warning.
     */
    public static void setRange(APMDashboardView model, APMDateRange range) {
        if (range != null) {
            if (range.getMode() == APMDateRange.MODE.TIMESPAN) {
                model.setTimespanType(1); // FIXME this should be defined as a constant
                TimeDuration duration = range.getDuration();
                model.setTimeBack((int) duration.getDuration());
                model.setTimespanUnits(duration.getUnit().intValue());
            } else if (range.getMode() == APMDateRange.MODE.RANGE) {
                model.setTimespanType(2);
                model.setStartDate(range.getStart());
                model.setEndDate(range.getEnd());
            }
        } else {
            LOG.warn("setRange date range is null");
        }
    }
}
