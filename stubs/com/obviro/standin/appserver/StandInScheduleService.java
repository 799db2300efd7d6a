// Stand-in for the application server's schedule service (IScheduleService): schedules kept as ScheduleMgr (and, for configuration management, CfgMgmtSchedule) entities.
package com.obviro.standin.appserver;

import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.RecurrenceType;
import com.obviro.nvsi.schedule.StopType;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.sun.net.httpserver.Headers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Each schedule is a ScheduleMgr entity of {@link StandInInventory}; one of a configuration
 * management type (backup, restore, deploy) is also a CfgMgmtSchedule entity, and either oid names
 * it. The type, the schedule and the task model it was given are kept beside the entities. The
 * types offered are those of configuration management, whose tasks the stand-in's configuration
 * services take. Running a schedule runs no device task: it counts the run and says so in a job.
 * The schedules of a type with a runner (the saved actions' and action groups') are run by it at
 * their times, in the call they were saved in, and when they are run now. A task's schedule opens
 * with its task, and deleting it deletes the task that names it.
 */
public class StandInScheduleService implements IScheduleService
{
    static final String SCHEDULE = "ScheduleMgr";
    static final String CM_SCHEDULE = "CfgMgmtSchedule";
    static final String S = "com.obviro.oware.core.scheduler.OWScheduleItemBean_";
    static final String C = "com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_";

    /** The configuration management schedule types, by id, with their descriptions. */
    static final Map<String, String> CM_TYPES = new LinkedHashMap<String, String>();
    static
    {
        CM_TYPES.put("NetrestoreBackup", "Configuration Backup");
        CM_TYPES.put("NetrestoreRestore", "Configuration Restore");
        CM_TYPES.put("NetrestoreDeploy", "Image Deploy");
        CM_TYPES.put("NetrestoreArchive", "Configuration Deploy");
    }

    /** The other schedule types, by id, with their descriptions: the data aging policies', saved actions' and action groups' runs. */
    static final Map<String, String> OTHER_TYPES = new LinkedHashMap<String, String>();
    static
    {
        OTHER_TYPES.put(StandInDAPService.SCHEDULE_TYPE, "Database Aging Policy");
        OTHER_TYPES.put(StandInTaskDataService.SCHEDULE_TYPE, "Saved Action");
        OTHER_TYPES.put(StandInTaskDataService.GROUP_SCHEDULE_TYPE, "Action Group");
    }

    /** What is kept of one schedule. */
    private static final class Item
    {
        String oid;
        String cmOid;
        String type;
        ScheduleData schedule;
        Serializable model;
        /** The call the schedule was saved in. */
        Headers call;
    }

    private final StandInInventory store;
    private final StandInJobs jobs;
    /** Schedules by either of their oids. */
    private final Map<String, Item> items = new HashMap<String, Item>();
    /** What runs the schedules of a type at their times (given their models), by type. */
    private final Map<String, Consumer<Serializable>> runners = new HashMap<String, Consumer<Serializable>>();
    /** What gives the schedules of a type their task data (given their models), by type. */
    private final Map<String, BiConsumer<Serializable, ScheduleParams<Serializable>>> openers = new HashMap<String, BiConsumer<Serializable, ScheduleParams<Serializable>>>();
    /** When the schedules were last looked at for runs due. */
    private Date checked = new Date();

    StandInScheduleService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
        new Timer("appserver-standin-schedules", true).schedule(new TimerTask()
        {
            public void run()
            {
                runDue(new Date());
            }
        }, 1000, 1000);
    }

    /**
     * The schedules of the type are run by the runner at their times.
     */
    synchronized void runWith(String type, Consumer<Serializable> runner)
    {
        runners.put(type, runner);
    }

    /**
     * The schedules of the type open with the task data the opener gives them.
     */
    synchronized void openWith(String type, BiConsumer<Serializable, ScheduleParams<Serializable>> opener)
    {
        openers.put(type, opener);
    }

    /**
     * Runs the schedules with a runner whose run is due by now, each in the call it was saved in,
     * and counts the run: a schedule not run yet is due at its start (one whose start has passed
     * runs at once), one run is due at its next time after the last look.
     */
    void runDue(Date now)
    {
        List<Item> due = new ArrayList<Item>();
        synchronized (this)
        {
            for (Item item : new LinkedHashSet<Item>(items.values()))
            {
                ScheduleData s = item.schedule;
                Date next = next(s, s.getExecutionCount() == 0 ? new Date(0) : checked);
                if (runners.containsKey(item.type) && next != null && !next.after(now))
                {
                    s.setExecutionCount(s.getExecutionCount() + 1);
                    store.save(entity(item, false));
                    due.add(item);
                }
            }
            checked = now;
        }
        for (Item item : due)
        {
            StandInCall.begin(item.call);
            try
            {
                runners.get(item.type).accept(item.model);
            }
            catch (RuntimeException e)
            {
                System.err.println("The stand-in could not run schedule " + item.schedule.getDescription() + ": " + e);
            }
            finally
            {
                StandInCall.end();
            }
        }
    }

    public Map<String, String> getScheduleTypes()
    {
        Map<String, String> types = new LinkedHashMap<String, String>(CM_TYPES);
        types.putAll(OTHER_TYPES);
        return types;
    }

    public Map<String, String> getConfigurationManagementScheduleTypes()
    {
        return new LinkedHashMap<String, String>(CM_TYPES);
    }

    public synchronized ScheduleParams<Serializable> getScheduleData(String scheduleOid)
    {
        ScheduleParams<Serializable> p = new ScheduleParams<Serializable>();
        Item item = scheduleOid != null ? items.get(scheduleOid) : null;
        if (item == null)
        {
            p.setError(NVSError.create(NVSErrorType.BOM, "There is no schedule " + scheduleOid));
            return p;
        }
        p.setId(item.type);
        p.setModel(item.model);
        p.setScheduleModel(item.schedule);
        return p;
    }

    /**
     * The schedule with no task context (the tasks of configuration management types are edited
     * through their own parameters), except a task's schedule, which has its task's.
     */
    public ScheduleParams<Serializable> getScheduleWithTaskData(String scheduleOid)
    {
        ScheduleParams<Serializable> p = getScheduleData(scheduleOid);
        if (p.isSuccess())
            p.setEntityTask(store.get(SCHEDULE, items.get(scheduleOid).oid));
        if (p.isSuccess() && openers.containsKey(p.getId()))
            openers.get(p.getId()).accept(p.getModel(), p);
        return p;
    }

    public ModificationParams saveScheduleData(String id, ScheduleData schedule, Serializable model)
    {
        ModificationParams result = new ModificationParams();
        try
        {
            result.setEntityId(save(id, schedule, model));
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    /**
     * Saves the schedule of the type with its task model, a new one (without an oid) as new
     * entities.
     * 
     * @return the ScheduleMgr oid
     * @throws IllegalArgumentException when the schedule is incomplete
     */
    synchronized String save(String type, ScheduleData schedule, Serializable model)
    {
        if (schedule == null)
            throw new IllegalArgumentException("No schedule was given");
        if (schedule.getStartDate() == null)
            throw new IllegalArgumentException("A schedule needs a start date");
        if (schedule.getStopType() == StopType.DATE && schedule.getEndDate() == null)
            throw new IllegalArgumentException("A schedule that stops at a date needs an end date");
        Item item = schedule.getScheduleOID() != null ? items.get(schedule.getScheduleOID()) : null;
        if (item == null)
        {
            item = new Item();
            item.type = type;
        }
        item.schedule = schedule;
        item.model = model;
        item.call = StandInCall.headers();
        // an aging policy schedule's model is its description
        if (schedule.getDescription() == null || schedule.getDescription().trim().length() == 0
            || StandInDAPService.SCHEDULE_TYPE.equals(item.type))
            schedule.setDescription(model instanceof String && ((String) model).trim().length() > 0 ? (String) model
                : describe(item.type));
        boolean isNew = item.oid == null;
        item.oid = store.save(entity(item, isNew)).getEntityID();
        if (CM_TYPES.containsKey(item.type))
            item.cmOid = store.save(cmEntity(item, isNew)).getEntityID();
        schedule.setScheduleOID(item.oid);
        items.put(item.oid, item);
        if (item.cmOid != null)
            items.put(item.cmOid, item);
        return item.oid;
    }

    public synchronized ReturnParams deleteSchedule(List<String> scheduleOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : scheduleOids)
        {
            Item item = items.get(oid);
            if (item == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no schedule " + oid });
                continue;
            }
            store.delete(SCHEDULE, item.oid);
            items.remove(item.oid);
            BeanEntity task = StandInTaskDataService.TASK_SCHEDULE_TYPE.equals(item.type)
                ? store.get(StandInTaskDataService.TASK, (String) item.model) : null;
            if (task != null && item.oid.equals(task.getValue(StandInTaskDataService.TASK + "_ScheduleOID")))
                store.delete(StandInTaskDataService.TASK, task.getEntityID());
            if (item.cmOid != null)
            {
                store.delete(CM_SCHEDULE, item.cmOid);
                items.remove(item.cmOid);
            }
            messages.add(new Object[] { StandInJobs.INFO, "Deleted schedule " + item.schedule.getDescription() });
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Delete schedules", messages));
        return result;
    }

    /**
     * The token is the id of the finished job that tells which changed.
     */
    public synchronized ReturnParams enableSchedules(List<String> scheduleOids, boolean enable)
    {
        ReturnParams result = new ReturnParams();
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : scheduleOids)
        {
            Item item = items.get(oid);
            if (item == null)
            {
                result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no schedule " + oid));
                messages.add(new Object[] { StandInJobs.ERROR, "There is no schedule " + oid });
                continue;
            }
            item.schedule.setEnabled(enable);
            store.save(entity(item, false));
            if (item.cmOid != null)
                store.save(cmEntity(item, false));
            messages.add(new Object[] { StandInJobs.INFO, (enable ? "Enabled schedule " : "Disabled schedule ")
                + item.schedule.getDescription() });
        }
        result.setToken(jobs.action(enable ? "Enable schedules" : "Disable schedules", messages));
        return result;
    }

    /**
     * Runs the schedules now: each run is counted; one of a type with a runner is run by it, as at
     * its times (outside the lock), for the others the job says that no device task ran.
     */
    public ReturnParams executeSchedules(List<String> scheduleOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        Map<Item, Consumer<Serializable>> run = new LinkedHashMap<Item, Consumer<Serializable>>();
        synchronized (this)
        {
            for (String oid : scheduleOids)
            {
                Item item = items.get(oid);
                if (item == null)
                {
                    messages.add(new Object[] { StandInJobs.ERROR, "There is no schedule " + oid });
                    continue;
                }
                item.schedule.setExecutionCount(item.schedule.getExecutionCount() + 1);
                store.save(entity(item, false));
                if (item.cmOid != null)
                    store.save(cmEntity(item, false));
                messages.add(new Object[] { StandInJobs.INFO, "Ran schedule " + item.schedule.getDescription() + " ("
                    + describe(item.type) + ")" });
                if (runners.containsKey(item.type))
                    run.put(item, runners.get(item.type));
                else
                    messages.add(new Object[] { StandInJobs.WARNING, "No device task ran: this server commands no device" });
            }
        }
        for (Map.Entry<Item, Consumer<Serializable>> e : run.entrySet())
        {
            try
            {
                e.getValue().accept(e.getKey().model);
            }
            catch (RuntimeException x)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "Could not run schedule " + e.getKey().schedule.getDescription() + ": " + x });
            }
        }
        ReturnParams result = new ReturnParams();
        result.setToken(jobs.action("Run schedules", messages));
        return result;
    }

    public synchronized boolean isScheduleEnabled(String scheduleOid)
    {
        Item item = items.get(scheduleOid);
        return item != null && item.schedule.isEnabled();
    }

    public void enableSchedule(String scheduleOid, boolean enable)
    {
        List<String> oids = new ArrayList<String>();
        oids.add(scheduleOid);
        ReturnParams result = enableSchedules(oids, enable);
        if (!result.isSuccess())
            throw new IllegalArgumentException(result.getResponse().getMessage());
    }

    /**
     * The description of the type; a schedule without a type runs a task of its own, as a task's does.
     */
    private static String describe(String type)
    {
        if (type == null || StandInTaskDataService.TASK_SCHEDULE_TYPE.equals(type))
            return "Task";
        return CM_TYPES.containsKey(type) ? CM_TYPES.get(type) : OTHER_TYPES.containsKey(type) ? OTHER_TYPES.get(type) : type;
    }

    private BeanEntity entity(Item item, boolean isNew)
    {
        ScheduleData s = item.schedule;
        BeanEntity e = new BeanEntity();
        e.setEntityType(SCHEDULE);
        e.setEntityID(isNew ? null : item.oid);
        e.setDomainId(StandInCall.domainId());
        put(e, S + "Description", DataType.STRING, s.getDescription());
        put(e, S + "Enabled", DataType.BOOL, s.isEnabled());
        put(e, S + "SchedType", DataType.STRING, describe(item.type));
        put(e, S + "Category", DataType.STRING, item.type);
        if (isNew)
            put(e, S + "SubmissionDate", DataType.DATETIME, new Date());
        put(e, S + "StartDate", DataType.DATETIME, s.getStartDate());
        put(e, S + "SchedNextExecution", DataType.DATETIME, next(s, new Date()));
        put(e, S + "Recurrence", DataType.STRING, recurrence(s));
        put(e, S + "SchedEndDate", DataType.DATETIME, s.getStopType() == StopType.DATE ? s.getEndDate() : null);
        put(e, S + "FinishedFlag", DataType.BOOL, next(s, new Date()) == null);
        put(e, S + "ExecutionCount", DataType.INT, s.getExecutionCount());
        return e;
    }

    private BeanEntity cmEntity(Item item, boolean isNew)
    {
        ScheduleData s = item.schedule;
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        BeanEntity e = new BeanEntity();
        e.setEntityType(CM_SCHEDULE);
        e.setEntityID(isNew ? null : item.cmOid);
        e.setDomainId(StandInCall.domainId());
        put(e, C + "description", DataType.STRING, s.getDescription());
        put(e, C + "enabled", DataType.BOOL, s.isEnabled());
        put(e, C + "type", DataType.STRING, describe(item.type));
        if (isNew)
            put(e, C + "submissionDateStr", DataType.STRING, form.format(new Date()));
        put(e, C + "startDateStr", DataType.STRING, form.format(s.getStartDate()));
        put(e, C + "nextExecutionDate", DataType.DATETIME, next(s, new Date()));
        put(e, C + "recurrence", DataType.STRING, recurrence(s));
        put(e, C + "endDateStr", DataType.STRING,
            s.getStopType() == StopType.DATE && s.getEndDate() != null ? form.format(s.getEndDate()) : null);
        put(e, C + "finished", DataType.BOOL, next(s, new Date()) == null);
        put(e, C + "executionCount", DataType.INT, s.getExecutionCount());
        return e;
    }

    /**
     * The recurrence in words, e.g. "Once" or "Every 2 days".
     */
    static String recurrence(ScheduleData s)
    {
        RecurrenceType type = s.getRecurrenceType();
        if (type == null || type == RecurrenceType.ONLY_ONCE)
            return "Once";
        if (type == RecurrenceType.ONLY_AT_STARTUP)
            return "At start-up";
        String unit = s.getRecurrenceUnit() != null ? s.getRecurrenceUnit().unit() : "days";
        if (type == RecurrenceType.INCREMENT_BY_MINUTES)
            unit = "minutes";
        return "Every " + s.getInterval() + " " + unit;
    }

    /**
     * The next time the schedule runs after now, or null when it runs no more: not enabled, run
     * once already, past its end date or its number of runs.
     */
    static Date next(ScheduleData s, Date now)
    {
        if (!s.isEnabled() || s.getStartDate() == null || s.getRecurrenceType() == RecurrenceType.ONLY_AT_STARTUP)
            return null;
        if (s.getStopType() == StopType.OCCURENCE && s.getOccurence() > 0 && s.getExecutionCount() >= s.getOccurence())
            return null;
        Date at = s.getStartDate();
        boolean once = s.getRecurrenceType() == null || s.getRecurrenceType() == RecurrenceType.ONLY_ONCE;
        if (once)
            return at.after(now) && s.getExecutionCount() == 0 ? at : null;
        Calendar c = Calendar.getInstance();
        c.setTime(at);
        int field = Calendar.DAY_OF_MONTH;
        int step = Math.max(1, s.getInterval());
        if (s.getRecurrenceType() == RecurrenceType.INCREMENT_BY_MINUTES)
            field = Calendar.MINUTE;
        else if (s.getRecurrenceUnit() != null)
        {
            switch (s.getRecurrenceUnit())
            {
            case MINUTES:
                field = Calendar.MINUTE;
                break;
            case HOURS:
                field = Calendar.HOUR_OF_DAY;
                break;
            case WEEKS:
                field = Calendar.WEEK_OF_YEAR;
                break;
            case MONTHS:
                field = Calendar.MONTH;
                break;
            default:
                field = Calendar.DAY_OF_MONTH;
            }
        }
        while (!c.getTime().after(now))
            c.add(field, step);
        Date next = c.getTime();
        if (s.getStopType() == StopType.DATE && s.getEndDate() != null && next.after(s.getEndDate()))
            return null;
        return next;
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, type, value));
    }
}
