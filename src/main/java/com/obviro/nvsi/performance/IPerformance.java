package com.obviro.nvsi.performance;

import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.SimpleModelParams;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Performance data: the metrics monitors collect, their definitions, and their values over time.
 * A polling period of 0 lets the service choose the rollup, 2 asks for hourly and 3 for daily
 * values. Results are keyed by metric (or by target, where the name says so).
 */
public interface IPerformance
{
    /**
     * The data of each chart request, with each request's index and title.
     */
    List<APMDataResult> getData(IWebContext context, int pollingPeriod, List<APMDataParams> params);

    /**
     * One metric of several targets, keyed by target.
     */
    APMResult getDataByAttributeForEquipment(String attributeId, List<String> entityOids,
            int pollingPeriod, Date start, Date end);

    /**
     * One composite metric of a target, one series per member (or the overall series).
     */
    APMResult getCompositeDataByAttributeForEquipment(String attributeId, String entityOid,
            List<String> seriesIds, int pollingPeriod, Date start, Date end, boolean forceOverall);

    /**
     * The children of a target with the highest (top) or lowest values of a metric.
     */
    APMResult getTopTalkerChildData(String entityOid, String attributeId, int pollingPeriod,
            Date start, Date end, boolean top, int count);

    /**
     * The latest values of the basic metrics of each target, by target oid.
     */
    Map<String, APMResult> getLatestEquipmentMetrics(List<String> entityOids);

    /**
     * The recent values of the named metrics of each target, by target oid.
     */
    Map<String, APMResult> getEquipmentMetricsByName(List<String> entityOids, List<String> metricNames);

    /**
     * The values of the named metrics of each target within the period, by target oid.
     */
    Map<String, APMResult> getEquipmentMetricsForPeriod(List<String> entityOids,
            List<String> metricNames, Date start, Date end);

    /**
     * The targets with the highest values of a metric in the period.
     */
    APMParams getTopDataSeriesByMetricName(String metricName, Date start, Date end, int count,
            boolean ascending, boolean topLevel, long domainId);

    /**
     * The children of the targets with the highest values of a metric in the period.
     */
    APMParams getTopChildDataByMetricName(List<String> entityOids, String metricName, Date start,
            Date end, int count);

    /**
     * The metrics collected for the targets.
     */
    List<APMMetricInfo> getEquipmentMetricDefinitions(List<String> entityOids, boolean includeChildren,
            boolean includeBasic);

    /**
     * The metrics collected for the children of a target.
     */
    List<APMMetricInfo> getChildMetricDefinitions(String entityOid);

    /**
     * The basic metrics, by attribute id.
     */
    Map<String, APMMetricInfo> getBasicMetricInfo();

    /**
     * The display names of the targets, by oid.
     */
    Map<String, String> getTargetDisplayNames(List<String> targetOids);

    /**
     * The oid of the first target of a monitor.
     */
    String getFirstTarget(String monitorOid);

    /**
     * Whether a dashboard view with this name already exists. It checks the name only and does not
     * return the view.
     */
    boolean dashboardViewExists(String viewName);

    /**
     * Exports chart data to CSV; the model is the name of the file made.
     */
    SimpleModelParams<String> createPerformanceCSV(CSVExportParams params, String title);

    /**
     * Stores which attributes the performance views of an entity type present.
     */
    void updateEntityPresentationAttributes(String entityType, List<String> attributes);
}
