// Stand-in for the application server's traffic analytics (ITrafficService): flow reports over the flows it recorded (none), saved views, searches, exporters and retention settings.
package com.obviro.standin.appserver;

import com.obviro.netflow.api.model.TAContextDTO;
import com.obviro.netflow.api.model.TAContextDataDTO;
import com.obviro.netflow.api.model.TAObjectDTO;
import com.obviro.netflow.api.model.TAResultDTO;
import com.obviro.netflow.api.model.TATotalDTO;
import com.obviro.netflow.api.model.TAViewConfigDTO;
import com.obviro.netflow.business.TACalculationType;
import com.obviro.netflow.business.TAContextValue;
import com.obviro.netflow.business.TADirection;
import com.obviro.netflow.business.TARollupType;
import com.obviro.netflow.business.TASummaryType;
import com.obviro.netflow.business.TimeRange;
import com.obviro.netflow.business.TimeUnit;
import com.obviro.nvsi.traffic.ITrafficDefs.TAChartType;
import com.obviro.nvsi.traffic.ITrafficDefs.TARptType;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.nvsi.traffic.model.TARetentionDTO;
import com.obviro.nvsi.traffic.model.TASearchBundle;
import com.obviro.nvsi.traffic.model.TASearchResult;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Traffic analytics as the stand-in holds it. Flow records come from the devices that export them;
 * none exports to the stand-in, so it has recorded no flow and every report lists no object (with
 * the columns of its summary type). Saved views are TAContextView entities of
 * {@link StandInInventory}; an exporter is a managed equipment whose TA_Exporter_Registered flag is
 * set; the names and keywords given to entries are kept and searched.
 */
public class StandInTrafficService implements ITrafficService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String VIEW_TYPE = "TAContextView";
    static final String VIEW_PREFIX = "TAContextView_";
    static final String VIEW_NAME = VIEW_PREFIX + "Name";
    static final String VIEW_SUMMARY = VIEW_PREFIX + "SummaryType";
    static final String VIEW_CHART = VIEW_PREFIX + "ChartType";
    static final String EQUIPMENT = "EquipmentManager";
    static final String REGISTERED = "TA_Exporter_Registered";
    static final String EQUIPMENT_NAME = "RedCell.Config.EquipmentManager_Name";
    static final String EQUIPMENT_IP = "RedCell.Config.EquipmentManager_IPAddress";

    private final StandInInventory store;
    /** The saved views by oid. */
    private final Map<String, TAViewConfigDTO> views = new HashMap<String, TAViewConfigDTO>();
    /** The names and keywords given to entries, by object type and value. */
    private final Map<String, TASearchResult> entries = new LinkedHashMap<String, TASearchResult>();
    /** The retention settings in force; none is set until they are saved. */
    private TARetentionDTO retention = new TARetentionDTO();
    private long nextToken = 1;

    StandInTrafficService(StandInInventory store)
    {
        this.store = store;
    }

    // ---- reports

    /**
     * No flow was recorded: a report with the columns of the summary type and no object.
     */
    public TAResultDTO getReport(TASummaryType summaryType, List<TAContextDataDTO> contextData, TARptType rptType,
        String queryAttrName, TimeRange timeRange, TACalculationType calculationType, TARollupType dataPointType,
        TADirection direction, boolean showPoints)
    {
        TAResultDTO result = new TAResultDTO();
        result.setColumns(new ArrayList<String>(columns(summaryType)));
        result.setObjectList(new ArrayList<TAObjectDTO>());
        return result;
    }

    /**
     * The attributes a summary totals, the first its default order.
     */
    static List<String> columns(TASummaryType summaryType)
    {
        if (summaryType == null)
            return Arrays.asList("Bytes", "Packets", "BitsPerSec");
        switch (summaryType)
        {
        case Endpoint:
        case AutonomousSystem:
            return Arrays.asList("TotalBitsPerSec", "BitsPerSecIn", "BitsPerSecOut", "TotalBytes", "BytesIn", "BytesOut",
                "TotalPackets", "PacketsIn", "PacketsOut");
        case Receiver:
            return Arrays.asList("BytesIn", "PacketsIn", "BitsPerSecIn");
        case Sender:
            return Arrays.asList("BytesOut", "PacketsOut", "BitsPerSecOut");
        default:
            return Arrays.asList("Bytes", "Packets", "BitsPerSec");
        }
    }

    /**
     * The context of the traffic of a managed equipment (as an exporter), of a port or interface
     * of one, or of an endpoint by its address, over the last 24 hours; the report starts at the
     * summary type when one is given.
     */
    public SimpleModelParams<TAContextDTO> getContextForEntity(String entityOid, String ipAddress, TASummaryType summaryType)
    {
        TAContextDataDTO data = new TAContextDataDTO();
        TASummaryType start = summaryType;
        BeanEntity e = entityOid != null ? store.get(entityOid) : null;
        if (e != null)
        {
            boolean equipment = EQUIPMENT.equals(e.getEntityType());
            TASummaryType key = equipment ? TASummaryType.ExporterEqMgr : TASummaryType.ExporterSubComp;
            data.setContextKey(key.getResourceKey());
            data.setClassName(key.getSummaryClass());
            data.setContextValue(new TAContextValue(store.nameOf(e), e.getEntityID()));
            if (start == null)
                start = TASummaryType.Application;
        }
        else if (ipAddress != null && ipAddress.trim().length() > 0)
        {
            data.setContextKey(TASummaryType.Endpoint.getResourceKey());
            data.setClassName(TASummaryType.Endpoint.getSummaryClass());
            data.setContextValue(new TAContextValue(ipAddress.trim(), ipAddress.trim()));
            if (start == null)
                start = TASummaryType.Conversation;
        }
        else
        {
            SimpleModelParams<TAContextDTO> failed = new SimpleModelParams<TAContextDTO>();
            failed.setError(NVSError.create(NVSErrorType.GET_FAILED, "There is no entity " + entityOid));
            return failed;
        }
        TAContextDTO context = new TAContextDTO();
        context.setSummaryType(start);
        List<TAContextDataDTO> list = new ArrayList<TAContextDataDTO>();
        list.add(data);
        context.setContextData(list);
        TimeRange range = new TimeRange(TimeRange.TimeRangeType.Relative);
        range.setRange(24, TimeUnit.Hours);
        context.setTimeRange(range);
        context.setCalculationType(getDefualtCalculationType());
        context.setDirection(TADirection.BOTH);
        context.setDataPointType(getDataPointTypeForTimeRange(range));
        context.setShowPoints(true);
        context.setLimitType(TARptType.TOP10.getLimitType().getResourceKey());
        context.setLimit(TARptType.TOP10.getLimit());
        List<TAContextDTO> model = new ArrayList<TAContextDTO>();
        model.add(context);
        return new SimpleModelParams<TAContextDTO>(model);
    }

    /**
     * Reports give the amounts the exporters reported.
     */
    public TACalculationType getDefualtCalculationType()
    {
        return TACalculationType.REPORTED;
    }

    /**
     * Minutes up to two hours, ten minutes up to a day, hours up to a week, days up to 90 days,
     * weeks beyond.
     */
    public TARollupType getDataPointTypeForTimeRange(TimeRange timeRange)
    {
        Date start = timeRange != null ? timeRange.getStartTime() : null;
        Date end = timeRange != null ? timeRange.getEndTime() : null;
        if (start == null || end == null)
            return TARollupType.HOURLY;
        long hours = (end.getTime() - start.getTime()) / 3600000L;
        if (hours <= 2)
            return TARollupType.MINUTE;
        if (hours <= 24)
            return TARollupType.TEN_MINUTE;
        if (hours <= 24 * 7)
            return TARollupType.HOURLY;
        if (hours <= 24 * 90)
            return TARollupType.DAILY;
        return TARollupType.WEEKLY;
    }

    // ---- views

    /**
     * Saves the view under its name; a view of that name is replaced.
     */
    public synchronized ReturnParams saveTrafficView(TAViewConfigDTO view)
    {
        ReturnParams result = new ReturnParams(new ArrayList<BeanEntity>());
        String name = view != null && view.getViewName() != null ? view.getViewName().trim() : "";
        if (name.length() == 0)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "A view needs a name"));
            return result;
        }
        String oid = null;
        for (BeanEntity e : store.list(VIEW_TYPE))
        {
            if (name.equalsIgnoreCase(e.getValue(VIEW_NAME)))
                oid = e.getEntityID();
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(VIEW_TYPE);
        e.setEntityID(oid);
        e.setDomainId(StandInCall.domainId());
        put(e, VIEW_NAME, DataType.STRING, name);
        put(e, VIEW_SUMMARY, DataType.STRING, view.getContext() != null && view.getContext().getSummaryType() != null
            ? view.getContext().getSummaryType().name() : null);
        put(e, VIEW_CHART, DataType.STRING, view.getCurrentView() != null ? view.getCurrentView().getChartType() : null);
        BeanEntity saved = store.save(e);
        view.setViewName(name);
        views.put(saved.getEntityID(), StandInMonitors.copy(view));
        result.getResults().add(saved);
        return result;
    }

    public synchronized TAViewConfigDTO getTrafficView(String viewOid)
    {
        if (viewOid == null || store.get(VIEW_TYPE, viewOid) == null)
        {
            views.remove(viewOid);
            throw new IllegalArgumentException("There is no traffic view " + viewOid);
        }
        TAViewConfigDTO view = views.get(viewOid);
        return view != null ? StandInMonitors.copy(view) : null;
    }

    // ---- exports

    /**
     * Writes the report to a CSV file: one row for each object, with its name and totals.
     */
    public SimpleModelParams<String> createCSV(TAResultDTO result, TAContextDTO context, String title, String queryAttrName)
    {
        List<String> columns = result != null && result.getColumns() != null ? result.getColumns() : columns(
            context != null ? context.getSummaryType() : null);
        List<List<?>> rows = new ArrayList<List<?>>();
        List<Object> header = new ArrayList<Object>();
        header.add("Name");
        header.addAll(columns);
        rows.add(header);
        for (TAObjectDTO o : result != null && result.getObjectList() != null ? result.getObjectList()
            : new ArrayList<TAObjectDTO>())
        {
            List<Object> row = new ArrayList<Object>();
            row.add(o.getDisplayName());
            for (String column : columns)
            {
                Object value = null;
                for (TATotalDTO t : o.getTotals() != null ? o.getTotals() : new ArrayList<TATotalDTO>())
                {
                    if (column.equals(t.getAttributeName()))
                        value = t.getValue();
                }
                row.add(value);
            }
            rows.add(row);
        }
        return StandInExports.csv(title, rows);
    }

    public SimpleModelParams<String> createPDF(TAChartType chartType, TAContextDTO context, List<TAObjectDTO> objects,
        byte[] image)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    // ---- search

    /**
     * The exporters and the named entries whose name, address or keywords hold the pattern (case
     * does not matter), one bundle for each kind of object found.
     */
    public synchronized SimpleModelParams<TASearchBundle> search(String pattern)
    {
        String p = pattern != null ? pattern.trim().toLowerCase() : "";
        Map<String, TASearchBundle> bundles = new LinkedHashMap<String, TASearchBundle>();
        for (BeanEntity e : store.list(EQUIPMENT))
        {
            if (!Boolean.TRUE.equals(e.getTypedValue(REGISTERED)))
                continue;
            TASearchResult r = new TASearchResult();
            r.setObjectType(TASummaryType.ExporterEqMgr.getResourceKey());
            r.setName(store.nameOf(e));
            r.setValue(e.getEntityID());
            TASearchResult named = entries.get(key(r.getObjectType(), r.getValue()));
            if (named != null)
                r.setKeywords(named.getKeywords());
            add(bundles, r, p, e.getValue(EQUIPMENT_IP));
        }
        for (TASearchResult r : entries.values())
        {
            if (!TASummaryType.ExporterEqMgr.getResourceKey().equals(r.getObjectType()))
                add(bundles, StandInMonitors.copy(r), p, null);
        }
        return new SimpleModelParams<TASearchBundle>(new ArrayList<TASearchBundle>(bundles.values()));
    }

    private static void add(Map<String, TASearchBundle> bundles, TASearchResult r, String pattern, String address)
    {
        boolean matches = pattern.length() == 0 || contains(r.getName(), pattern) || contains(r.getValue(), pattern)
            || contains(r.getKeywords(), pattern) || contains(address, pattern);
        if (!matches)
            return;
        TASearchBundle b = bundles.get(r.getObjectType());
        if (b == null)
        {
            b = new TASearchBundle();
            b.setObjectType(r.getObjectType());
            b.setResults(new ArrayList<TASearchResult>());
            bundles.put(r.getObjectType(), b);
        }
        b.getResults().add(r);
    }

    private static boolean contains(String text, String pattern)
    {
        return text != null && text.toLowerCase().contains(pattern);
    }

    /**
     * Keeps the name and keywords of the entry (its object type and value name it).
     */
    public synchronized ReturnParams saveEntityInfo(TASearchResult entity)
    {
        ReturnParams result = new ReturnParams();
        if (entity == null || entity.getObjectType() == null || entity.getValue() == null)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "An entry needs an object type and a value"));
            return result;
        }
        entries.put(key(entity.getObjectType(), entity.getValue()), StandInMonitors.copy(entity));
        return result;
    }

    private static String key(String objectType, String value)
    {
        return objectType + "|" + value;
    }

    // ---- retention

    /**
     * The settings in force (as last saved; nothing is kept before they are set) and, as their
     * maximums, no limit: the stand-in sets none.
     */
    public synchronized SimpleModelParams<TARetentionDTO> getRetentionSettings()
    {
        TARetentionDTO max = new TARetentionDTO();
        max.setMaxDays1Min(Integer.MAX_VALUE);
        max.setMaxDays10Min(Integer.MAX_VALUE);
        max.setMaxDaysHourly(Integer.MAX_VALUE);
        max.setMaxDaysDaily(Integer.MAX_VALUE);
        max.setMaxDaysWeekly(Integer.MAX_VALUE);
        max.setMaxDaysEndpoints(Integer.MAX_VALUE);
        max.setMaxRowsPerTable(Integer.MAX_VALUE);
        List<TARetentionDTO> model = new ArrayList<TARetentionDTO>();
        model.add(StandInMonitors.copy(retention));
        model.add(max);
        return new SimpleModelParams<TARetentionDTO>(model);
    }

    /**
     * Takes the settings over; none may be negative.
     */
    public synchronized ReturnParams saveRetentionSettings(TARetentionDTO settings)
    {
        ReturnParams result = new ReturnParams();
        if (settings == null || settings.getMaxDays1Min() < 0 || settings.getMaxDays10Min() < 0
            || settings.getMaxDaysHourly() < 0 || settings.getMaxDaysDaily() < 0 || settings.getMaxDaysWeekly() < 0
            || settings.getMaxDaysEndpoints() < 0 || settings.getMaxRowsPerTable() < 0 || settings.getTopNToKeep() < 0)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "Retention settings are not negative"));
            return result;
        }
        retention = StandInMonitors.copy(settings);
        return result;
    }

    // ---- exporters

    /**
     * Sets the equipment's exporter flag; the job is done when this returns.
     */
    public synchronized ReturnParams registerExporter(String deviceOid, boolean register)
    {
        ReturnParams result = new ReturnParams(new ArrayList<BeanEntity>());
        BeanEntity device = deviceOid != null ? store.get(EQUIPMENT, deviceOid) : null;
        if (device == null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no managed equipment " + deviceOid));
            return result;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(EQUIPMENT);
        e.setEntityID(deviceOid);
        put(e, REGISTERED, DataType.BOOL, Boolean.valueOf(register));
        result.getResults().add(store.save(e));
        result.setToken("Job::exporter-" + nextToken++);
        StandInMessages.jobComplete(result.getToken(), (register ? "Register " : "Unregister ") + store.nameOf(device)
            + " as a flow exporter", null);
        return result;
    }

    // ---- helpers

    private static void put(BeanEntity e, String name, DataType type, Comparable<?> value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, type, value));
    }
}
