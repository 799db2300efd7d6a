// Stand-in for the application server's saved action input service (ITaskDataService): action groups saved and run.
package com.obviro.standin.appserver;

import java.util.Map;
import java.util.LinkedHashMap;
import java.util.Arrays;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;
import com.obviro.redcell.interfaces.common.action.dto.ExecutionMode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Saves action groups with their schedules and runs them as jobs: a group runs the actions it
 * lists, each reported as not run when its action is unknown. Keeps the saved input of the actions
 * (RC-TaskDef entities) the store holds, with their targets and schedule, and runs it as a job.
 * The input of an action put into a group is kept under the id its converted form carries, so a
 * group run reports each action's result on each of its targets. A saved input with a schedule is
 * also a schedule (of the type the web tier opens saved actions' schedules with), run at its times
 * as the saved input's Execute runs it: its action on its targets, by the served task execution.
 * A group's schedule, of the type the web tier opens action groups' schedules with, runs the group.
 * A task of the store (an RC-Task: an action and its target) opens with its action's input and
 * runs its action with the input given.
 */
public class StandInTaskDataService implements ITaskDataService
{
    static final String SCHEDULE_TYPE = "RC-TaskDataScheduleType";
    static final String GROUP_SCHEDULE_TYPE = "RC-ActionGroupScheduleType";
    /** The tasks of the store: an action and its target, as Import Entities brings them in. */
    static final String TASK = "RC-Task";

    private final StandInInventory store;
    private final StandInActionGroupService groups;
    private final StandInScheduleService schedules;
    private final StandInJobs jobs;
    /** What runs the actions. */
    private ITaskExecutionService execution;
    /** The saved input of actions, by id. */
    private final Map<Long, TaskDataParams> actionData = new LinkedHashMap<Long, TaskDataParams>();
    private long nextActionDataId = 1;
    /** The input of the actions put into groups, by id. */
    private final Map<Long, TaskDataParams> groupEntries = new LinkedHashMap<Long, TaskDataParams>();
    /** The results of the group runs, by job id. */
    private final Map<String, List<ActionGroupExecutionResult>> groupResults = new LinkedHashMap<String, List<ActionGroupExecutionResult>>();

    StandInTaskDataService(StandInInventory store, StandInActionGroupService groups, StandInScheduleService schedules,
        StandInJobs jobs)
    {
        this.store = store;
        this.groups = groups;
        this.schedules = schedules;
        this.jobs = jobs;
        schedules.runWith(SCHEDULE_TYPE, new Consumer<Serializable>()
        {
            public void accept(Serializable actionDataId)
            {
                executeActionData((Long) actionDataId);
            }
        });
        schedules.runWith(GROUP_SCHEDULE_TYPE, new Consumer<Serializable>()
        {
            public void accept(Serializable actionGroupId)
            {
                executeActionGroup((String) actionGroupId);
            }
        });
    }

    /**
     * The saved input runs its action by the task execution.
     */
    void runWith(ITaskExecutionService execution)
    {
        this.execution = execution;
    }

    /**
     * Saves the group, and its schedule when one is given, with the group's id as model (a group
     * without one is not scheduled: a schedule it had is deleted).
     */
    public synchronized ReturnParams saveActionGroupData(ActionGroupDTO actionGroup, ScheduleData schedule)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        try
        {
            ActionGroupDTO saved = groups.findById(actionGroup.getId());
            if (schedule != null)
            {
                if (schedule.getDescription() == null)
                    schedule.setDescription("Action group: " + actionGroup.getName());
                actionGroup.setScheduleId(schedules.save(GROUP_SCHEDULE_TYPE, schedule, actionGroup.getId()));
            }
            else
                actionGroup.setScheduleId(null);
            groups.save(actionGroup);
            // a new group has its id now
            if (schedule != null)
                schedules.save(GROUP_SCHEDULE_TYPE, schedule, actionGroup.getId());
            else if (saved != null && saved.getScheduleId() != null)
                schedules.deleteSchedule(Arrays.asList(saved.getScheduleId()));
            p.setToken(actionGroup.getId());
        }
        catch (IllegalArgumentException e)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, e.getMessage()));
        }
        return p;
    }

    /**
     * Runs the group as a job; the token names it.
     */
    public synchronized ReturnParams executeActionGroup(String actionGroupId)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        ActionGroupDTO group = groups.findById(actionGroupId);
        if (group == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no action group " + actionGroupId));
            return p;
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        ExecutionMode mode = ExecutionMode.PARALLEL;
        for (ExecutionMode m : ExecutionMode.values())
        {
            if (m.value().equals(group.getExecutionMode()))
                mode = m;
        }
        messages.add(new Object[] { StandInJobs.INFO,
            "Running " + group.getActions().size() + " action(s), " + mode.name().toLowerCase() });
        List<ActionGroupExecutionResult> results = new ArrayList<ActionGroupExecutionResult>();
        for (ActionDataDTO action : group.getActions())
        {
            BeanEntity task = action.getActionDefId() != null ? store.get(action.getActionDefId()) : null;
            boolean known = task != null;
            messages.add(new Object[] { known ? StandInJobs.INFO : StandInJobs.ERROR,
                (action.getDescription() != null ? action.getDescription() : action.getId())
                    + (known ? ": run on " + action.getTargetCount() + " target(s)" : ": not run, its action is unknown") });
            ActionGroupExecutionResult result = new ActionGroupExecutionResult(action.getActionDefId(),
                known ? task.getValue(StandInAdaptiveCLIService.T + "Name") : action.getDescription());
            TaskDataParams entry = entry(action.getId());
            for (String target : entry != null && entry.getTargets() != null ? entry.getTargets() : new ArrayList<String>())
            {
                BeanEntity e = store.get(target);
                String name = e != null ? e.getValue(store.types().nameAttribute(e.getEntityType())) : target;
                ActionExecResult r = new ActionExecResult();
                r.setTargetOid(target);
                r.setSuccess(known && e != null);
                r.setResult(!known ? "Not run: its action is unknown" : e == null ? "There is no target " + target
                    : "Run on " + name + ": this server commands no device");
                result.getResults().put(target, r);
            }
            results.add(result);
            if (!known && mode == ExecutionMode.SEQUENTIAL_HOE)
                break;
        }
        String description = "Action group: " + group.getName();
        String jobId = jobs.job(description, messages);
        groupResults.put(jobId, results);
        p.setToken(jobId);
        return p;
    }

    /**
     * The results of the group run of the job, action by action; empty for another job.
     */
    synchronized List<ActionGroupExecutionResult> groupResults(String jobId)
    {
        List<ActionGroupExecutionResult> r = groupResults.get(jobId);
        return r != null ? new ArrayList<ActionGroupExecutionResult>(r) : new ArrayList<ActionGroupExecutionResult>();
    }

    /**
     * The saved input or group entry of the id, or null.
     */
    private TaskDataParams entry(String id)
    {
        if (id == null || !id.matches("\\d+"))
            return null;
        TaskDataParams data = actionData.get(Long.valueOf(id));
        return data != null ? data : groupEntries.get(Long.valueOf(id));
    }

    public SimpleModelParams<TaskDataParams> createActionData(String actionDefOid)
    {
        SimpleModelParams<TaskDataParams> p = new SimpleModelParams<TaskDataParams>();
        BeanEntity task = actionDefOid != null ? store.get(StandInAdaptiveCLIService.TASK_DEF, actionDefOid) : null;
        if (task == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no action " + actionDefOid));
            return p;
        }
        TaskDataParams data = new TaskDataParams();
        data.setActionDefId(actionDefOid);
        data.setTargetType(task.getValue(StandInAdaptiveCLIService.T + "TargetEntityType"));
        // not scheduled until a schedule is given
        data.setScheduleModel(new ScheduleData());
        p.setModel(new ArrayList<TaskDataParams>(Arrays.asList(data)));
        return p;
    }

    public synchronized SimpleModelParams<TaskDataParams> getActionData(Long actionDataId)
    {
        SimpleModelParams<TaskDataParams> p = new SimpleModelParams<TaskDataParams>();
        TaskDataParams data = actionData.get(actionDataId);
        if (data == null)
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no saved action " + actionDataId));
        else
            p.setModel(new ArrayList<TaskDataParams>(Arrays.asList(data)));
        return p;
    }

    public synchronized ReturnParams saveActionData(TaskDataParams data)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (data == null || data.getActionDefId() == null || store.get(StandInAdaptiveCLIService.TASK_DEF, data.getActionDefId()) == null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no action " + (data != null ? data.getActionDefId() : null)));
            return p;
        }
        if (data.getId() == null || !actionData.containsKey(data.getId()))
            data.setId(nextActionDataId++);
        ScheduleData schedule = data.getScheduleModel();
        if (schedule != null && schedule.getStartDate() != null)
        {
            schedule.setDescription(data.getDescription());
            try
            {
                schedules.save(SCHEDULE_TYPE, schedule, data.getId());
            }
            catch (IllegalArgumentException e)
            {
                p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, e.getMessage()));
                return p;
            }
        }
        actionData.put(data.getId(), data);
        p.setToken(String.valueOf(data.getId()));
        return p;
    }

    public synchronized ReturnParams deleteActionData(Long actionDataId)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        TaskDataParams data = actionData.remove(actionDataId);
        if (data == null)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no saved action " + actionDataId));
        else if (data.getScheduleModel() != null && data.getScheduleModel().getScheduleOID() != null)
            schedules.deleteSchedule(Arrays.asList(data.getScheduleModel().getScheduleOID()));
        return p;
    }

    /**
     * Deletes the schedule of the group, which is being deleted (as an entity, by the DSI service),
     * as a deleted saved action's schedule is.
     */
    synchronized void deleteActionGroupSchedule(String actionGroupId)
    {
        ActionGroupDTO group = groups.findById(actionGroupId);
        if (group != null && group.getScheduleId() != null)
            schedules.deleteSchedule(Arrays.asList(group.getScheduleId()));
    }

    public synchronized ReturnParams executeActionData(Long actionDataId)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        TaskDataParams data = actionData.get(actionDataId);
        if (data == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no saved action " + actionDataId));
            return p;
        }
        LoadedTaskParams task = new LoadedTaskParams();
        task.setTargetEntityType(data.getTargetType());
        task.setTargetTaskDefId(data.getActionDefId());
        task.setModel(data.getAttributes());
        LoadedTaskParams run = execution.executeTasksWithInput(data.getTargetType(), task, data.getActionDefId(),
            data.getTargets() != null ? data.getTargets() : new ArrayList<String>());
        if (run.isSuccess())
            p.setToken(run.getJobID());
        else
            p.setError(run.getResponse());
        return p;
    }

    /**
     * The saved action in the form an action group holds; input not saved yet is kept under a new
     * id, which the form carries.
     */
    public synchronized ActionDataDTO convertTaskData(TaskDataParams data)
    {
        if (data.getId() == null)
        {
            data.setId(nextActionDataId++);
            groupEntries.put(data.getId(), data);
        }
        ActionDataDTO dto = new ActionDataDTO();
        dto.setId(String.valueOf(data.getId()));
        dto.setActionDefId(data.getActionDefId());
        dto.setDescription(data.getDescription());
        dto.setTargetCount(data.getTargets() != null ? data.getTargets().size() : 0);
        ScheduleData schedule = data.getScheduleModel();
        dto.setScheduled(schedule != null && schedule.getStartDate() != null);
        dto.setNextExecution(dto.isScheduled() ? StandInScheduleService.next(schedule, new Date()) : null);
        return dto;
    }

    public synchronized TaskDataParams convertActionData(ActionDataDTO data)
    {
        TaskDataParams saved = entry(data.getId());
        if (saved != null)
            return saved;
        TaskDataParams p = new TaskDataParams();
        p.setActionDefId(data.getActionDefId());
        p.setDescription(data.getDescription());
        BeanEntity task = data.getActionDefId() != null ? store.get(StandInAdaptiveCLIService.TASK_DEF, data.getActionDefId()) : null;
        if (task != null)
            p.setTargetType(task.getValue(StandInAdaptiveCLIService.T + "TargetEntityType"));
        return p;
    }

    /**
     * The task's action loaded on its target by the served task execution, with the input the
     * action takes.
     */
    LoadedTaskParams taskInput(String taskOid)
    {
        BeanEntity task = taskOid != null ? store.get(TASK, taskOid) : null;
        String action = task != null ? task.getValue(TASK + "_TaskDefOID") : null;
        if (action == null || store.get(StandInAdaptiveCLIService.TASK_DEF, action) == null)
        {
            LoadedTaskParams p = new LoadedTaskParams();
            p.setError(NVSError.create(NVSErrorType.NORESULTS, task == null ? "There is no task " + taskOid
                : "The task " + task.getValue(TASK + "_Name") + " names no action of the server: " + action));
            return p;
        }
        String target = task.getValue(TASK + "_TargetOID");
        BeanEntity e = target != null ? store.get(target) : null;
        return execution.loadTask(e != null ? e.getEntityType() : null, action,
            target != null ? new ArrayList<String>(Arrays.asList(target)) : new ArrayList<String>(), true);
    }

    /**
     * Runs the task's action with the input given, on the targets the input names (the task's).
     */
    LoadedTaskParams runTask(String taskOid, LoadedTaskParams input)
    {
        return execution.executeTasksWithInput(input.getTargetEntityType(), input,
            store.get(TASK, taskOid).getValue(TASK + "_TaskDefOID"), input.getTargetIds());
    }

    /**
     * The saved input of the action.
     */
    synchronized List<ActionDataDTO> savedFor(String actionOid)
    {
        List<ActionDataDTO> list = new ArrayList<ActionDataDTO>();
        for (TaskDataParams data : actionData.values())
        {
            if (data.getActionDefId() != null && data.getActionDefId().equals(actionOid))
                list.add(convertTaskData(data));
        }
        return list;
    }
}
