/*
 * Callback that receives the dashboard view and its new date range.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;

public interface IAPMDateRangeChangeListener {

    public void rangeChanged(APMDashboardView view, APMDateRange range);
}
