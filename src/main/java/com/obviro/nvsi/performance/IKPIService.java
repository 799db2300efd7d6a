package com.obviro.nvsi.performance;

import java.util.List;

/**
 * Key performance indicators that a device reports itself.
 */
public interface IKPIService
{
    /**
     * The KPIs the device supports; the result tells whether it supports any.
     */
    KPIReturnParams getKpiDefinitions(String entityId);

    /**
     * The current values of the named KPIs of a device.
     */
    KPIReturnParams getKpiData(String entityId, List<String> kpiNames);

    /**
     * The current values of the named KPIs of an interface.
     */
    KPIReturnParams getKpiDataByInterface(String interfaceId, List<String> kpiNames);
}
