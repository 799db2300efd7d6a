// Stand-in for the application server's performance data (IPerformance): metric definitions from the stand-in's monitors, and the values it recorded, which are none.
package com.obviro.standin.appserver;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.monitor.model.InventoryMapping;
import com.obviro.nvsi.performance.APMDataParams;
import com.obviro.nvsi.performance.APMDataResult;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.APMParams;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.BasicMetricValueType;
import com.obviro.nvsi.performance.CSVExportParams;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.standin.appserver.StandInMonitors.Attribute;
import com.obviro.standin.appserver.StandInMonitors.Record;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performance data as the stand-in holds it. Values are what monitors collect from devices; the
 * stand-in polls none, so it has recorded no value: every series asked for is there, empty. The
 * metrics that are defined are the attributes of the monitors of {@link StandInMonitors} (for the
 * entities they target) and the basic metrics every device has.
 */
public class StandInPerformance implements IPerformance
{
    private final StandInMonitors monitors;

    StandInPerformance(StandInMonitors monitors)
    {
        this.monitors = monitors;
    }

    // ---- values: none recorded

    /**
     * A result for each request, with its index and title and an empty series for each of its
     * targets and attributes.
     */
    public List<APMDataResult> getData(IWebContext context, int pollingPeriod, List<APMDataParams> params)
    {
        List<APMDataResult> results = new ArrayList<APMDataResult>();
        for (APMDataParams p : params != null ? params : new ArrayList<APMDataParams>())
        {
            APMDataResult r = new APMDataResult();
            r.setIndex(p.getIndex());
            r.setTitle(p.getTitle());
            r.setResult(empty(p.getEntityOIDs()));
            results.add(r);
        }
        return results;
    }

    public APMResult getDataByAttributeForEquipment(String attributeId, List<String> entityOids, int pollingPeriod,
        Date start, Date end)
    {
        return empty(entityOids);
    }

    public APMResult getCompositeDataByAttributeForEquipment(String attributeId, String entityOid, List<String> seriesIds,
        int pollingPeriod, Date start, Date end, boolean forceOverall)
    {
        return empty(seriesIds);
    }

    /**
     * No child has values, so none is among the top or the bottom.
     */
    public APMResult getTopTalkerChildData(String entityOid, String attributeId, int pollingPeriod, Date start, Date end,
        boolean top, int count)
    {
        return empty(null);
    }

    public Map<String, APMResult> getLatestEquipmentMetrics(List<String> entityOids)
    {
        return byTarget(entityOids, new ArrayList<String>(getBasicMetricInfo().keySet()));
    }

    public Map<String, APMResult> getEquipmentMetricsByName(List<String> entityOids, List<String> metricNames)
    {
        return byTarget(entityOids, metricNames);
    }

    public Map<String, APMResult> getEquipmentMetricsForPeriod(List<String> entityOids, List<String> metricNames,
        Date start, Date end)
    {
        return byTarget(entityOids, metricNames);
    }

    /**
     * No target has values of the metric, so there is no top list.
     */
    public APMParams getTopDataSeriesByMetricName(String metricName, Date start, Date end, int count, boolean ascending,
        boolean topLevel, long domainId)
    {
        APMParams p = new APMParams();
        p.setResults(new LinkedHashMap<String, APMResult>());
        p.setAncestorMap(new LinkedHashMap<String, String>());
        return p;
    }

    public APMParams getTopChildDataByMetricName(List<String> entityOids, String metricName, Date start, Date end, int count)
    {
        return getTopDataSeriesByMetricName(metricName, start, end, count, false, false, 0);
    }

    // ---- definitions

    /**
     * The attributes of the monitors that target any of the entities (or, with the children, their
     * sub-components), and with the basic ones the basic metrics those monitors feed.
     */
    public List<APMMetricInfo> getEquipmentMetricDefinitions(List<String> entityOids, boolean includeChildren,
        boolean includeBasic)
    {
        List<APMMetricInfo> list = new ArrayList<APMMetricInfo>();
        Map<String, APMMetricInfo> basic = getBasicMetricInfo();
        List<String> basicAdded = new ArrayList<String>();
        for (Record r : monitors.savedRecords().values())
        {
            if (!targets(r, entityOids))
                continue;
            boolean children = StandInMonitors.isInterface(r.monitor.getTypeID());
            if (!children || includeChildren)
            {
                for (Attribute a : StandInMonitors.attributes(r))
                    list.add(info(r, a));
            }
            if (includeBasic)
            {
                for (InventoryMapping m : r.mappings)
                {
                    if (basic.containsKey(m.getMetricID()) && !basicAdded.contains(m.getMetricID()))
                    {
                        basicAdded.add(m.getMetricID());
                        list.add(basic.get(m.getMetricID()));
                    }
                }
            }
        }
        return list;
    }

    /**
     * The attributes the interface monitors that target the entity collect of its interfaces.
     */
    public List<APMMetricInfo> getChildMetricDefinitions(String entityOid)
    {
        List<APMMetricInfo> list = new ArrayList<APMMetricInfo>();
        List<String> oids = new ArrayList<String>();
        oids.add(entityOid);
        for (Record r : monitors.savedRecords().values())
        {
            if (StandInMonitors.isInterface(r.monitor.getTypeID()) && targets(r, oids))
            {
                for (Attribute a : StandInMonitors.attributes(r))
                    list.add(info(r, a));
            }
        }
        return list;
    }

    /**
     * The basic metrics: percentages from 0 to 100, round-trip times in milliseconds and
     * temperatures in degrees.
     */
    public Map<String, APMMetricInfo> getBasicMetricInfo()
    {
        Map<String, APMMetricInfo> infos = new LinkedHashMap<String, APMMetricInfo>();
        for (BasicMetricType t : BasicMetricType.values())
        {
            APMMetricInfo info = new APMMetricInfo();
            info.setAttributeID(t.id());
            info.setAttributeName(t.id());
            info.setDisplayName(StandInEntityTypes.label(t.id()));
            info.setType(DataType.DOUBLE.value());
            info.setUnits(t.type() == BasicMetricValueType.PERCENT ? "%" : t.type() == BasicMetricValueType.MILLISECONDS ? "ms"
                : "C");
            info.setMinValue(0);
            info.setMaxValue(t.type() == BasicMetricValueType.PERCENT ? 100 : 0);
            infos.put(t.id(), info);
        }
        return infos;
    }

    public Map<String, String> getTargetDisplayNames(List<String> targetOids)
    {
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (String oid : targetOids != null ? targetOids : new ArrayList<String>())
        {
            BeanEntity e = oid != null ? monitors.store().get(oid) : null;
            if (e == null)
                continue;
            String attribute = monitors.store().types().nameAttribute(e.getEntityType());
            String name = attribute != null ? e.getValue(attribute) : null;
            names.put(oid, name != null ? name : oid);
        }
        return names;
    }

    /**
     * The first target of the monitor; null when it has none.
     */
    public String getFirstTarget(String monitorOid)
    {
        try
        {
            Set<String> targets = StandInMonitors.targets(monitors.savedRecord(monitorOid).monitor);
            return targets.isEmpty() ? null : targets.iterator().next();
        }
        catch (RuntimeException x)
        {
            return null;
        }
    }

    public boolean dashboardViewExists(String viewName)
    {
        for (BeanEntity e : monitors.store().list(StandInDashboardService.TYPE))
        {
            if (viewName != null && viewName.trim().equalsIgnoreCase(e.getValue(StandInDashboardService.NAME)))
                return true;
        }
        return false;
    }

    /**
     * Writes the chart data to a CSV file among the stand-in's exports: a time column, then one
     * column for each series (headed by its label), a row for each time.
     * 
     * @return the model is the name of the file
     */
    public SimpleModelParams<String> createPerformanceCSV(CSVExportParams params, String title)
    {
        List<String> keys = new ArrayList<String>(params.getLabelMap() != null ? params.getLabelMap().keySet()
            : new java.util.HashSet<String>());
        List<List<?>> rows = new ArrayList<List<?>>();
        List<Object> header = new ArrayList<Object>();
        header.add("Time");
        for (String key : keys)
            header.add(params.getLabelMap().get(key));
        rows.add(header);
        if (params.getDataMap() != null)
        {
            for (Map.Entry<Date, Map<String, java.io.Serializable>> e : new java.util.TreeMap<Date, Map<String, java.io.Serializable>>(
                params.getDataMap()).entrySet())
            {
                List<Object> row = new ArrayList<Object>();
                row.add(e.getKey());
                for (String key : keys)
                    row.add(e.getValue() != null ? e.getValue().get(key) : null);
                rows.add(row);
            }
        }
        return StandInExports.csv(title != null ? title : params.getTitle(), rows);
    }

    /**
     * No answer of the stand-in depends on the attributes a view presents, so none are kept.
     */
    public void updateEntityPresentationAttributes(String entityType, List<String> attributes)
    {
    }

    // ---- helpers

    private static boolean targets(Record r, List<String> entityOids)
    {
        if (entityOids == null)
            return false;
        Set<String> targets = StandInMonitors.targets(r.monitor);
        for (String oid : entityOids)
        {
            if (targets.contains(oid))
                return true;
        }
        return false;
    }

    private static APMMetricInfo info(Record r, Attribute a)
    {
        APMMetricInfo info = new APMMetricInfo();
        info.setAttributeID(a.id);
        info.setAttributeName(a.name);
        info.setDisplayName(a.name);
        info.setMonitorName(r.monitor.getName());
        info.setType(a.type.value());
        info.setComposite(a.composite);
        return info;
    }

    /**
     * An empty series for each key.
     */
    private static APMResult empty(List<String> keys)
    {
        APMResult result = new APMResult();
        Map<String, List<APMDataPoint>> data = new LinkedHashMap<String, List<APMDataPoint>>();
        for (String key : keys != null ? keys : new ArrayList<String>())
        {
            if (key != null)
                data.put(key, new ArrayList<APMDataPoint>());
        }
        result.setDataMap(data);
        return result;
    }

    /**
     * For each target, an empty series of each metric.
     */
    private static Map<String, APMResult> byTarget(List<String> entityOids, List<String> metrics)
    {
        Map<String, APMResult> results = new LinkedHashMap<String, APMResult>();
        for (String oid : entityOids != null ? entityOids : new ArrayList<String>())
        {
            if (oid != null)
                results.put(oid, empty(metrics));
        }
        return results;
    }
}
