// Stand-in for the application server's monitor runtime (IMonitorService): enabling monitors and the state of their targets, from the stand-in's monitor store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.standin.appserver.StandInMonitors.Record;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The monitors of {@link StandInMonitors} at run time. The stand-in polls no device, so a monitor
 * has collected nothing: each target of an enabled monitor is in the state "no data", a disabled
 * monitor or one without targets is "not applicable", and no target has values. Enabling and
 * refreshing are done at once; their completion is sent as the server sends it.
 */
public class StandInMonitorService implements IMonitorService
{
    static final String STATE_TYPE = "PMMonitorEqState";
    static final String STATE_PREFIX = STATE_TYPE + "_";
    /** The states of the summary counts, as the monitor portlet reads them. */
    static final String NOT_APPLICABLE = "notAppli";
    static final String NOT_AVAILABLE = "notAvail";
    static final String NO_DATA = "noData";
    static final String AVAILABLE = "Avail";

    private final StandInMonitors monitors;
    private final StandInJobs jobs;

    StandInMonitorService(StandInMonitors monitors, StandInJobs jobs)
    {
        this.monitors = monitors;
        this.jobs = jobs;
    }

    /**
     * Sets the monitors' Enabled flag; an oid of no monitor is reported in the error map. The job
     * is done when this returns.
     */
    public ReturnParams enableMonitors(List<String> monitorOids, boolean enable)
    {
        ReturnParams result = new ReturnParams(new ArrayList<BeanEntity>());
        int done = 0;
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : monitorOids != null ? monitorOids : Collections.<String> emptyList())
        {
            BeanEntity monitor = monitors.store().get(StandInMonitors.TYPE, oid);
            if (monitor == null)
            {
                result.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, "There is no monitor " + oid));
                messages.add(new Object[] { StandInJobs.WARNING, "There is no monitor " + oid });
                continue;
            }
            monitors.update(oid, StandInMonitors.ENABLED, DataType.BOOL, Boolean.valueOf(enable));
            result.getResults().add(monitors.store().get(StandInMonitors.TYPE, oid));
            messages.add(new Object[] { StandInJobs.INFO,
                (enable ? "Enabled " : "Disabled ") + monitor.getValue(StandInMonitors.NAME) });
            done++;
        }
        String name = (enable ? "Enable" : "Disable") + " " + done + " monitor(s)";
        if (done == 0)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "No monitor of " + monitorOids));
            return result;
        }
        result.setToken(jobs.job(name, messages));
        return result;
    }

    /**
     * Polls the monitor's targets: the stand-in reaches no device, so nothing is collected; the
     * action completes at once, failing for a monitor that does not exist or is disabled.
     */
    public ReturnParams refreshMonitor(String monitorOid)
    {
        ReturnParams result = new ReturnParams(new ArrayList<BeanEntity>());
        BeanEntity monitor = monitors.store().get(StandInMonitors.TYPE, monitorOid);
        List<Object[]> messages = new ArrayList<Object[]>();
        if (monitor == null)
            messages.add(new Object[] { StandInJobs.ERROR, "There is no monitor " + monitorOid });
        else if (!Boolean.TRUE.equals(monitor.getTypedValue(StandInMonitors.ENABLED)))
            messages.add(new Object[] { StandInJobs.ERROR, "The monitor " + monitor.getValue(StandInMonitors.NAME) + " is disabled" });
        result.setToken(jobs.action("Refresh monitor", messages));
        return result;
    }

    /**
     * One row for each target of the monitor (or, for an entity, for each monitor that targets
     * it): the target, its monitor, and its state.
     */
    public ReturnParams getMonitorSummaryData(String monitorOid, boolean equipment, boolean subComponents)
    {
        List<BeanEntity> rows = new ArrayList<BeanEntity>();
        if (!equipment)
        {
            try
            {
                Record r = monitors.savedRecord(monitorOid);
                for (String target : StandInMonitors.targets(r.monitor))
                    rows.add(row(monitorOid, r, target));
            }
            catch (RuntimeException x)
            {
                // a monitor that is gone has no targets
            }
        }
        else
        {
            for (Map.Entry<String, Record> e : monitors.savedRecords().entrySet())
            {
                if (StandInMonitors.targets(e.getValue().monitor).contains(monitorOid))
                    rows.add(row(e.getKey(), e.getValue(), monitorOid));
            }
        }
        return new ReturnParams(rows);
    }

    /**
     * The number of monitors in each state: "not applicable" for a disabled monitor or one without
     * targets, "no data" for the others (none has been polled).
     */
    public Map<String, Integer> getPortletSummaryData()
    {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        counts.put(NOT_APPLICABLE, 0);
        counts.put(NOT_AVAILABLE, 0);
        counts.put(NO_DATA, 0);
        counts.put(AVAILABLE, 0);
        for (Map.Entry<String, Record> e : monitors.savedRecords().entrySet())
        {
            String state = state(e.getKey(), e.getValue());
            counts.put(state, counts.get(state) + 1);
        }
        return counts;
    }

    /**
     * Nothing was collected for any target.
     */
    public Map<String, String> getTargetMonitorData(String monitorOid, String targetOid)
    {
        return new LinkedHashMap<String, String>();
    }

    private String state(String oid, Record r)
    {
        BeanEntity e = monitors.store().get(StandInMonitors.TYPE, oid);
        boolean enabled = e != null && Boolean.TRUE.equals(e.getTypedValue(StandInMonitors.ENABLED));
        return !enabled || StandInMonitors.targets(r.monitor).isEmpty() ? NOT_APPLICABLE : NO_DATA;
    }

    private BeanEntity row(String monitorOid, Record r, String targetOid)
    {
        BeanEntity target = monitors.store().get(targetOid);
        String targetName = target != null ? name(target) : targetOid;
        String state = state(monitorOid, r);
        BeanEntity row = new BeanEntity();
        row.setEntityType(STATE_TYPE);
        row.setEntityID(STATE_TYPE + "::" + monitorOid + "/" + targetOid);
        row.setDomainId(target != null ? target.getDomainId() : 0);
        put(row, "MonitorOID", DataType.STRING, r.monitor.getName());
        put(row, "TargetOID", DataType.STRING, targetOid);
        put(row, "TargetName", DataType.STRING, targetName);
        put(row, "LastPolledDate", DataType.DATETIME, null);
        put(row, "Deployable", DataType.BOOL, Boolean.TRUE);
        put(row, "AvailableMsgID", DataType.STRING, state);
        put(row, "AvailableIcon", DataType.STRING, state);
        return row;
    }

    private String name(BeanEntity e)
    {
        String attribute = monitors.store().types().nameAttribute(e.getEntityType());
        String name = attribute != null ? e.getValue(attribute) : null;
        return name != null ? name : e.getEntityID();
    }

    private static void put(BeanEntity e, String name, DataType type, Comparable<?> value)
    {
        e.getAttributes().put(STATE_PREFIX + name, StandInInventory.attribute(STATE_PREFIX + name, type, value));
    }
}
