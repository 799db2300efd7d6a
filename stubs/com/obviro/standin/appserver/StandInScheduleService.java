// Stand-in for the application server's scheduler (IScheduleService): the schedules saved with the stand-in's services, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The schedules the stand-in's services saved (e.g. of action groups), by oid; each is also a
 * ScheduleMgr entity of {@link StandInInventory}. The stand-in runs nothing by schedule and holds
 * none of its own: a schedule it does not hold is not enabled.
 */
public class StandInScheduleService implements IScheduleService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String TYPE = "ScheduleMgr";
    static final String PREFIX = "com.obviro.oware.core.scheduler.OWScheduleItemBean_";

    private final StandInInventory store;
    private final Map<String, ScheduleData> schedules = new LinkedHashMap<String, ScheduleData>();

    StandInScheduleService(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * Stores the schedule (of the type, e.g. "Action Group"); a new one gets its oid.
     * 
     * @return the oid
     */
    synchronized String keep(ScheduleData schedule, String type)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(schedule.getScheduleOID());
        e.setDomainId(StandInCall.domainId());
        put(e, "Description", DataType.STRING, schedule.getDescription());
        put(e, "Enabled", DataType.BOOL, String.valueOf(schedule.isEnabled()));
        put(e, "SchedType", DataType.STRING, type);
        put(e, "StartDate", DataType.DATETIME, schedule.getStartDate());
        put(e, "SchedNextExecution", DataType.DATETIME, schedule.isEnabled() ? schedule.getStartDate() : null);
        put(e, "Recurrence", DataType.STRING, schedule.getRecurrenceType() != null ? schedule.getRecurrenceType().name() : null);
        put(e, "SchedEndDate", DataType.DATETIME, schedule.getEndDate());
        put(e, "ExecutionCount", DataType.INT, String.valueOf(schedule.getExecutionCount()));
        if (schedule.getScheduleOID() == null)
            put(e, "SubmissionDate", DataType.DATETIME, new Date());
        schedule.setScheduleOID(store.save(e).getEntityID());
        schedules.put(schedule.getScheduleOID(), StandInDiscoveryService.copy(schedule));
        return schedule.getScheduleOID();
    }

    /**
     * The description of each schedule held, by oid.
     */
    synchronized Map<String, String> descriptions()
    {
        Map<String, String> d = new LinkedHashMap<String, String>();
        for (Map.Entry<String, ScheduleData> s : schedules.entrySet())
        {
            if (store.get(TYPE, s.getKey()) != null)
                d.put(s.getKey(), s.getValue().getDescription() != null ? s.getValue().getDescription() : s.getKey());
        }
        return d;
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type, value));
    }

    public synchronized ScheduleParams<Serializable> getScheduleData(String scheduleOid)
    {
        ScheduleData s = scheduleOid != null && store.get(TYPE, scheduleOid) != null ? schedules.get(scheduleOid) : null;
        ScheduleParams<Serializable> p = new ScheduleParams<Serializable>();
        if (s == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no schedule " + scheduleOid));
            return p;
        }
        p.setId(scheduleOid);
        p.setScheduleModel(StandInDiscoveryService.copy(s));
        return p;
    }

    public synchronized boolean isScheduleEnabled(String scheduleOid)
    {
        ScheduleData s = scheduleOid != null && store.get(TYPE, scheduleOid) != null ? schedules.get(scheduleOid) : null;
        return s != null && s.isEnabled();
    }

    /**
     * @throws IllegalArgumentException when the stand-in holds no such schedule
     */
    public synchronized void enableSchedule(String scheduleOid, boolean enable)
    {
        ScheduleData s = scheduleOid != null && store.get(TYPE, scheduleOid) != null ? schedules.get(scheduleOid) : null;
        if (s == null)
            throw new IllegalArgumentException("There is no schedule " + scheduleOid);
        s.setEnabled(enable);
        keep(s, store.get(TYPE, scheduleOid).getValue(PREFIX + "SchedType"));
    }

    public Map<String, String> getScheduleTypes()
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public Map<String, String> getConfigurationManagementScheduleTypes()
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ScheduleParams<Serializable> getScheduleWithTaskData(String scheduleOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ModificationParams saveScheduleData(String id, ScheduleData schedule, Serializable model)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams deleteSchedule(List<String> scheduleOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams enableSchedules(List<String> scheduleOids, boolean enable)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams executeSchedules(List<String> scheduleOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
