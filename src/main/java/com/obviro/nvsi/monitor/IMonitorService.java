package com.obviro.nvsi.monitor;

import com.obviro.nvsi.transport.ReturnParams;

import java.util.List;
import java.util.Map;

/**
 * Monitors at run time: enabling, refreshing, and the data they collect.
 */
public interface IMonitorService
{
    /**
     * Enables or disables the monitors; the result's token reports the end.
     */
    ReturnParams enableMonitors(List<String> monitorOids, boolean enable);

    /**
     * Polls the monitor's targets now; the result's token reports the end.
     */
    ReturnParams refreshMonitor(String monitorOid);

    /**
     * The monitor's state per target (equipment, or its sub-components), as table rows.
     */
    ReturnParams getMonitorSummaryData(String monitorOid, boolean equipment, boolean subComponents);

    /**
     * How many monitors there are in each state.
     */
    Map<String, Integer> getPortletSummaryData();

    /**
     * The latest values a monitor collected for one target, by attribute label.
     */
    Map<String, String> getTargetMonitorData(String monitorOid, String targetOid);
}
