// Stand-in for the application server's saved action input service (ITaskDataService): action groups saved and run.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.task.ITaskDataService;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Saves action groups with their schedules and runs them as jobs. The stand-in holds no action
 * definitions and so no saved action input: a group runs the actions it lists, each reported as
 * not run when its definition is unknown.
 */
public class StandInTaskDataService implements ITaskDataService
{
    private static final String NOT_SERVED = "not served by the stand-in";

    private final StandInInventory store;
    private final StandInActionGroupService groups;
    private final StandInScheduleService schedules;
    private final StandInJobs jobs;

    StandInTaskDataService(StandInInventory store, StandInActionGroupService groups, StandInScheduleService schedules,
        StandInJobs jobs)
    {
        this.store = store;
        this.groups = groups;
        this.schedules = schedules;
        this.jobs = jobs;
    }

    /**
     * Saves the group, and its schedule when one is given (a group without one is not scheduled).
     */
    public synchronized ReturnParams saveActionGroupData(ActionGroupDTO actionGroup, ScheduleData schedule)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        try
        {
            if (schedule != null)
            {
                if (schedule.getDescription() == null)
                    schedule.setDescription("Action group: " + actionGroup.getName());
                actionGroup.setScheduleId(schedules.save("ActionGroup", schedule, null));
            }
            else
                actionGroup.setScheduleId(null);
            groups.save(actionGroup);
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
        for (ActionDataDTO action : group.getActions())
        {
            boolean known = action.getActionDefId() != null && store.get(action.getActionDefId()) != null;
            messages.add(new Object[] { known ? StandInJobs.INFO : StandInJobs.ERROR,
                (action.getDescription() != null ? action.getDescription() : action.getId())
                    + (known ? ": run on " + action.getTargetCount() + " target(s)" : ": not run, its action is unknown") });
            if (!known && mode == ExecutionMode.SEQUENTIAL_HOE)
                break;
        }
        p.setToken(jobs.job("Action group: " + group.getName(), messages));
        return p;
    }

    public SimpleModelParams<TaskDataParams> createActionData(String actionDefOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public SimpleModelParams<TaskDataParams> getActionData(Long actionDataId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams saveActionData(TaskDataParams data)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams deleteActionData(Long actionDataId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams executeActionData(Long actionDataId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ActionDataDTO convertTaskData(TaskDataParams data)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public TaskDataParams convertActionData(ActionDataDTO data)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
