// Stand-in for the application server's KPI service (IKPIService): the KPIs of an entity are the attributes its monitors collect, with the values recorded, which are none.
package com.obviro.standin.appserver;

import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.IKPIService;
import com.obviro.nvsi.performance.KPIData;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.performance.KPIPoint;
import com.obviro.nvsi.performance.KPIReturnParams;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * KPIs as the stand-in holds them. A device's KPIs are what is collected of it: the attributes of
 * the monitors of {@link StandInMonitors} that target it. The stand-in polls no device, so every
 * KPI asked for is there without points.
 */
public class StandInKPIService implements IKPIService
{
    private final StandInMonitors monitors;
    private final StandInPerformance performance;

    StandInKPIService(StandInMonitors monitors, StandInPerformance performance)
    {
        this.monitors = monitors;
        this.performance = performance;
    }

    /**
     * The attributes the monitors collect of the entity (and of its interfaces); an entity that is
     * not in the store has none.
     */
    public KPIReturnParams getKpiDefinitions(String entityId)
    {
        if (entityId == null || monitors.store().get(entityId) == null)
            return error("There is no entity " + entityId);
        Map<String, KPIDefinition> definitions = new LinkedHashMap<String, KPIDefinition>();
        for (APMMetricInfo info : performance.getEquipmentMetricDefinitions(Collections.singletonList(entityId), true, false))
        {
            KPIDefinition d = new KPIDefinition();
            d.setName(info.getAttributeID());
            d.setDisplayName(info.getDisplayName());
            d.setUnits(info.getUnits() != null ? info.getUnits() : "");
            d.setComposite(info.isComposite());
            definitions.put(d.getName(), d);
        }
        KPIReturnParams result = new KPIReturnParams();
        result.setKpiSupported(true);
        result.setDefinitions(definitions);
        return result;
    }

    public KPIReturnParams getKpiData(String entityId, List<String> kpiNames)
    {
        if (entityId == null || monitors.store().get(entityId) == null)
            return error("There is no entity " + entityId);
        KPIReturnParams result = new KPIReturnParams();
        result.setKpiSupported(true);
        Map<String, KPIData> values = new LinkedHashMap<String, KPIData>();
        for (String name : kpiNames != null ? kpiNames : new ArrayList<String>())
        {
            Map<String, List<KPIPoint>> points = new LinkedHashMap<String, List<KPIPoint>>();
            points.put(name, new ArrayList<KPIPoint>());
            KPIData data = new KPIData();
            data.setValues(points);
            values.put(name, data);
        }
        result.setValues(values);
        return result;
    }

    public KPIReturnParams getKpiDataByInterface(String interfaceId, List<String> kpiNames)
    {
        return getKpiData(interfaceId, kpiNames);
    }

    private static KPIReturnParams error(String message)
    {
        KPIReturnParams result = new KPIReturnParams();
        result.setError(NVSError.create(NVSErrorType.ERROR, message));
        return result;
    }
}
