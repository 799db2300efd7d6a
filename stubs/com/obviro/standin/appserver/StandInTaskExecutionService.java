// Stand-in for the application server's task execution service (ITaskExecutionService): the report tasks, run at once on the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the report tasks the web tier asks for (deleting reports, templates and report runs, and
 * generating a run) on {@link StandInReportBridgeService}, each as a job finished when it is made.
 * Tasks that command devices are not served.
 */
public class StandInTaskExecutionService implements ITaskExecutionService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String TASK = "com.obviro.redcell.inventory.task.TaskDefinition::";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInReportBridgeService reports;
    private StandInInventoryActions actions;

    StandInTaskExecutionService(StandInInventory store, StandInJobs jobs, StandInReportBridgeService reports)
    {
        this.store = store;
        this.jobs = jobs;
        this.reports = reports;
    }

    void setInventoryActions(StandInInventoryActions actions)
    {
        this.actions = actions;
    }

    public LoadedTaskParams executeTasks(String targetType, String taskDefOid, List<String> targetOids)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.run(targetType, null, taskDefOid, targetOids);
        LoadedTaskParams params = new LoadedTaskParams();
        params.setTargetEntityType(targetType);
        params.setTargetTaskDefId(taskDefOid);
        if (targetOids != null)
            params.setTargetIds(new ArrayList<String>(targetOids));
        List<String> oids = targetOids != null ? targetOids : new ArrayList<String>();
        String task = taskDefOid != null && taskDefOid.startsWith(TASK) ? taskDefOid.substring(TASK.length()) : taskDefOid;
        List<Object[]> messages;
        String description;
        if ("ReportDelete.2".equals(task) || "ReportTemplateDelete.1".equals(task) || "ReportHistoryDelete.1".equals(task))
        {
            description = "Delete " + store.types().typeLabel(targetType);
            messages = reports.delete(targetType, oids);
        }
        else if ("ReportHistoryDeleteAll.1".equals(task))
        {
            description = "Delete report history";
            List<String> runs = new ArrayList<String>();
            for (String report : oids)
            {
                for (com.obviro.transport.beans.BeanEntity run : reports.getReportHistorySummary(report).getResults())
                    runs.add(run.getEntityID());
            }
            messages = reports.delete(StandInReportBridgeService.RUN, runs);
            if (messages.isEmpty())
                messages.add(new Object[] { StandInJobs.INFO, "The reports have no history" });
        }
        else if ("ReportHistoryGenerate.1".equals(task) || "ReportExecute.1".equals(task))
        {
            description = "Run reports";
            messages = new ArrayList<Object[]>();
            for (String report : oids)
            {
                String reportOid = StandInReportBridgeService.RUN.equals(targetType) ? reportOfRun(report) : report;
                com.obviro.nvsi.transport.ReturnParams run = reports.executeReport(reportOid);
                messages.add(run.isSuccess() ? new Object[] { StandInJobs.INFO, "Ran report " + reportOid }
                    : new Object[] { StandInJobs.ERROR, run.getResponse().getMessage() });
            }
        }
        else
        {
            params.setError(NVSError.create(NVSErrorType.BOM, "The task " + taskDefOid + " is " + NOT_SERVED));
            return params;
        }
        params.setJobID(jobs.job(description, messages));
        params.setExecuted(true);
        return params;
    }

    public LoadedTaskParams executeTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.run(targetType, task, taskDefOid, targetOids);
        return executeTasks(targetType, taskDefOid, targetOids);
    }

    private String reportOfRun(String runOid)
    {
        com.obviro.transport.beans.BeanEntity run = store.get(StandInReportBridgeService.RUN, runOid);
        return run != null ? run.getValue(StandInReportBridgeService.H + "reportOid") : null;
    }

    public LoadedTaskParams loadTask(String targetType, String taskDefOid, List<String> targetOids, boolean canSchedule)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.load(targetType, taskDefOid, targetOids);
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * Loads the action, and runs it at once when it takes no input.
     */
    public LoadedTaskParams loadExecuteTask(String targetType, String taskDefOid, List<String> targetOids)
    {
        if (actions != null && actions.serves(taskDefOid))
        {
            LoadedTaskParams p = actions.load(targetType, taskDefOid, targetOids);
            return p.hasAttributes() ? p : actions.run(targetType, null, taskDefOid, targetOids);
        }
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams getTaskInputParams(String taskOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams getSchemaAttributes(String taskDefOid)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.load(null, taskDefOid, null);
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams executeBatchTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, boolean wait)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.run(targetType, task, taskDefOid, targetOids);
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams preview(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams advancedPreview(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, String jobId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams saveTaskCollection(LoadedTaskParams task, ScheduleData schedule)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams saveTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, ScheduleData schedule)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public void removeSchedule(String taskOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String getDescription(String actionName, List<String> targetOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public Map<String, ActionExecResult> getExecutionResults(String jobId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<ActionGroupExecutionResult> getActionGroupExecutionResults(String jobId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
