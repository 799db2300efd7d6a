// Stand-in for the application server's task execution service (ITaskExecutionService): the report tasks, the built-in service actions and the users' stored actions, run at once on the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.report.ReportActivityInfo;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the report tasks the web tier asks for (deleting reports, templates and report runs, and
 * generating a run, exporting a run's document) on {@link StandInReportBridgeService}, each as a job finished when it is made;
 * holds the two that take the input of a report run (running a report, generating a run's document)
 * as system actions of the store, which the web tier looks up by their fixed oids.
 * Holds the server's built-in service actions (deploy, undeploy, their previews, the assignment
 * of service properties and the diagnostics of a service) as actions of the store; they take no input and run as jobs that reach no
 * device, the previews with the preview text of each service as their result, the diagnostics
 * with the answer that no device was reached. The actions users
 * stored (Adaptive CLI actions, imported ones) run as jobs that reach no device, with a result
 * for each target (an Adaptive CLI action takes the input of its input type, and its previews give
 * the commands it would send); the runs of Adaptive CLI actions are recorded. Other tasks that command devices are not served.
 */
public class StandInTaskExecutionService implements ITaskExecutionService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String TASK = "com.obviro.redcell.inventory.task.TaskDefinition::";
    /** The built-in action that diagnoses a service whose definition supports diagnostics. */
    static final String DIAGNOSTICS = "SERVICE-DIAGNOSTICS";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInReportBridgeService reports;
    private StandInInventoryActions actions;
    private StandInAdaptiveCLIService acli;
    private final StandInSCService services;
    private final StandInTaskDataService taskData;
    /** The built-in service actions: their names by task. */
    private static final String[][] SERVICE_ACTIONS = { { "SERVICE-DEPLOY", "Deploy Service" },
        { "SERVICE-UNDEPLOY", "Undeploy Service" }, { "SERVICE-DEPLOY-PREVIEW", "Preview Service Deploy" },
        { "SERVICE-UNDEPLOY-PREVIEW", "Preview Service Undeploy" }, { "SERVICE-PERMANENT", "Assign Service Properties" },
        { DIAGNOSTICS, "Service Diagnostics" } };
    /** The report tasks that take input: their names and target entity types by task. */
    private static final String[][] REPORT_ACTIONS = { { "ReportExecute.1", "Run Report", StandInReportBridgeService.REPORT },
        { "ReportHistoryGenerate.1", "Generate Report", StandInReportBridgeService.RUN } };
    /** The results of the jobs that give results (the previews), by job id and target. */
    private final Map<String, Map<String, ActionExecResult>> results = new HashMap<String, Map<String, ActionExecResult>>();

    StandInTaskExecutionService(StandInInventory store, StandInJobs jobs, StandInReportBridgeService reports,
        StandInSCService services, StandInTaskDataService taskData)
    {
        this.taskData = taskData;
        this.store = store;
        this.jobs = jobs;
        this.reports = reports;
        this.services = services;
        for (String[] action : SERVICE_ACTIONS)
        {
            BeanEntity task = systemAction(action[0], action[1], "Service", "SC", StandInSCService.TYPE);
            put(task, StandInAdaptiveCLIService.T + "Deployed", "false");
            put(task, StandInAdaptiveCLIService.T + "DeploymentState", "Not Deployed");
            store.insert(task);
        }
        for (String[] action : REPORT_ACTIONS)
            store.insert(systemAction(action[0], action[1], "Report", "RP", action[2]));
    }

    /**
     * A system action of the task (seeded: the users' actions leave it out) on the target type.
     */
    private BeanEntity systemAction(String id, String name, String family, String owner, String targetType)
    {
        String t = StandInAdaptiveCLIService.T;
        BeanEntity task = new BeanEntity();
        task.setEntityType(StandInAdaptiveCLIService.TASK_DEF);
        task.setEntityID(TASK + id);
        put(task, t + "Name", name);
        put(task, t + "Family", family);
        put(task, t + "Owner", owner);
        put(task, t + "TargetType", targetType);
        put(task, t + "TargetEntityType", targetType);
        put(task, t + "Description", name);
        put(task, t + "SystemSeeded", "true");
        return task;
    }

    private static void put(BeanEntity e, String name, String value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, DataType.STRING, value));
    }

    /**
     * The built-in service action of the task, or null.
     */
    private static String serviceAction(String taskDefOid)
    {
        for (String[] action : SERVICE_ACTIONS)
        {
            if ((TASK + action[0]).equals(taskDefOid))
                return action[0];
        }
        return null;
    }

    /**
     * @return whether the task is a report task that takes input
     */
    private static boolean reportAction(String taskDefOid)
    {
        for (String[] action : REPORT_ACTIONS)
        {
            if ((TASK + action[0]).equals(taskDefOid))
                return true;
        }
        return false;
    }

    /**
     * Runs the built-in service action on the services: deploy and undeploy as the service
     * deploys do, the previews as jobs whose results are the services' preview texts, the
     * diagnostics as a job whose result for each service tells that no device was reached.
     */
    private LoadedTaskParams runServiceAction(String action, String targetType, String taskDefOid, List<String> oids)
    {
        LoadedTaskParams params = loaded(targetType, taskDefOid, oids);
        if ("SERVICE-DEPLOY".equals(action))
            params.setJobID(services.deploy(oids));
        else if ("SERVICE-UNDEPLOY".equals(action))
            params.setJobID(services.unDeploy(oids));
        else
        {
            boolean preview = action.endsWith("-PREVIEW");
            boolean diagnostics = DIAGNOSTICS.equals(action);
            String what = "SERVICE-PERMANENT".equals(action) ? "Assign service properties" : diagnostics ? "Service diagnostics"
                : "SERVICE-DEPLOY-PREVIEW".equals(action) ? "Preview service deploy" : "Preview service undeploy";
            List<Object[]> messages = new ArrayList<Object[]>();
            Map<String, ActionExecResult> byTarget = new LinkedHashMap<String, ActionExecResult>();
            for (String oid : oids)
            {
                BeanEntity service = store.get(StandInSCService.TYPE, oid);
                if (service == null)
                {
                    messages.add(new Object[] { StandInJobs.ERROR, "There is no service " + oid });
                    continue;
                }
                String name = service.getValue(store.types().nameAttribute(service.getEntityType()));
                if (preview)
                {
                    ActionExecResult r = new ActionExecResult();
                    r.setTargetOid(oid);
                    r.setSuccess(true);
                    r.setResult(services.getPreviewText(oid));
                    byTarget.put(oid, r);
                    messages.add(new Object[] { StandInJobs.INFO, "Previewed service " + name + ": nothing is sent to a device" });
                }
                else if (diagnostics)
                {
                    ActionExecResult r = new ActionExecResult();
                    r.setTargetOid(oid);
                    r.setResult(services.diagnosable(service) ? "The diagnostics of service " + name
                        + " were not run: this server reaches no device" : "The definition of service " + name
                        + " supports no diagnostics");
                    byTarget.put(oid, r);
                    messages.add(new Object[] { services.diagnosable(service) ? StandInJobs.WARNING : StandInJobs.ERROR,
                        r.getResult() });
                }
                else
                    messages.add(new Object[] { StandInJobs.WARNING, "The properties of service " + name
                        + " were not assigned: this server commands no device" });
            }
            params.setProvidesResults(preview || diagnostics);
            String jobId = jobs.finish(what, messages);
            synchronized (results)
            {
                results.put(jobId, byTarget);
            }
            params.setJobID(jobId);
            StandInMessages.jobComplete(jobId, what, null);
        }
        params.setExecuted(true);
        return params;
    }

    /**
     * The action the users stored (an Adaptive CLI action, an imported one) of the task, or null.
     */
    private BeanEntity stored(String taskDefOid)
    {
        BeanEntity task = taskDefOid != null ? store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid) : null;
        return task != null && !"true".equals(task.getValue(StandInAdaptiveCLIService.T + "SystemSeeded")) ? task : null;
    }

    /**
     * Runs a stored action on the targets as a job whose result for each target tells that
     * nothing was sent to it: the stand-in reaches no device.
     */
    private LoadedTaskParams runStored(BeanEntity task, String targetType, List<String> oids)
    {
        LoadedTaskParams params = loaded(targetType, task.getEntityID(), oids);
        String name = task.getValue(StandInAdaptiveCLIService.T + "Name");
        List<Object[]> messages = new ArrayList<Object[]>();
        Map<String, ActionExecResult> byTarget = new LinkedHashMap<String, ActionExecResult>();
        for (String oid : oids)
        {
            BeanEntity target = store.get(oid);
            ActionExecResult r = new ActionExecResult();
            r.setTargetOid(oid);
            r.setResult(target == null ? "There is no target " + oid : name + " was not run on "
                + target.getValue(store.types().nameAttribute(target.getEntityType())) + ": this server reaches no device");
            byTarget.put(oid, r);
            messages.add(new Object[] { target == null ? StandInJobs.ERROR : StandInJobs.WARNING, r.getResult() });
        }
        if (messages.isEmpty())
            messages.add(new Object[] { StandInJobs.WARNING, name + ": no target was given" });
        String jobId = jobs.job(name, messages);
        synchronized (results)
        {
            results.put(jobId, byTarget);
        }
        for (ActionExecResult r : byTarget.values())
            acli.recordRun(task.getEntityID(), r.getTargetOid(), jobId, r.getResult());
        if (byTarget.isEmpty())
            acli.recordRun(task.getEntityID(), null, jobId, (String) messages.get(0)[1]);
        params.setJobID(jobId);
        params.setExecuted(true);
        return params;
    }

    private LoadedTaskParams loaded(String targetType, String taskDefOid, List<String> oids)
    {
        LoadedTaskParams params = new LoadedTaskParams();
        params.setTargetEntityType(targetType);
        params.setTargetTaskDefId(taskDefOid);
        params.setTargetIds(new ArrayList<String>(oids));
        params.setProvidesResults(taskDefOid != null && (taskDefOid.endsWith("-PREVIEW") || (TASK + DIAGNOSTICS).equals(taskDefOid)
            || stored(taskDefOid) != null));
        if (acli != null && stored(taskDefOid) != null)
            params.setModel(acli.input(taskDefOid));
        return params;
    }

    void setInventoryActions(StandInInventoryActions actions)
    {
        this.actions = actions;
    }

    /**
     * The Adaptive CLI actions, whose runs it records and which run again here.
     */
    void setAdaptiveCLI(StandInAdaptiveCLIService acli)
    {
        this.acli = acli;
        acli.runWith(this);
    }

    public LoadedTaskParams executeTasks(String targetType, String taskDefOid, List<String> targetOids)
    {
        return executeTasks(targetType, taskDefOid, targetOids, null);
    }

    /**
     * Runs the task; a report task runs with the report run's input when one is given.
     */
    private LoadedTaskParams executeTasks(String targetType, String taskDefOid, List<String> targetOids, ReportActivityInfo input)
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
        String serviceAction = serviceAction(taskDefOid);
        if (serviceAction != null)
            return runServiceAction(serviceAction, targetType, taskDefOid, oids);
        if (stored(taskDefOid) != null)
            return runStored(stored(taskDefOid), targetType, oids);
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
                if (StandInReportBridgeService.RUN.equals(targetType) && input == null)
                {
                    messages.add(reports.export(report));
                    continue;
                }
                com.obviro.nvsi.transport.ReturnParams run = input == null ? reports.executeReport(report)
                    : StandInReportBridgeService.RUN.equals(targetType) ? reports.getReportURLWithInput(report, input)
                    : reports.executeReportWithInput(report, input);
                messages.add(run.isSuccess() ? new Object[] { StandInJobs.INFO, "Ran report " + report }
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
        return executeTasks(targetType, taskDefOid, targetOids, reportAction(taskDefOid) && task != null
            && task.getModel() != null ? StandInReportBridgeService.activity(task.getModel()) : null);
    }

    /**
     * The input of a built-in service action or a stored action (none), or of a report task (the
     * report run's). One that cannot be scheduled from where it is opened runs at once.
     */
    public LoadedTaskParams loadTask(String targetType, String taskDefOid, List<String> targetOids, boolean canSchedule)
    {
        if (actions != null && actions.serves(taskDefOid))
            return canSchedule ? actions.load(targetType, taskDefOid, targetOids)
                : actions.run(targetType, null, taskDefOid, targetOids);
        if (serviceAction(taskDefOid) == null && stored(taskDefOid) == null && !reportAction(taskDefOid))
            throw new UnsupportedOperationException(NOT_SERVED);
        if (!canSchedule)
            return executeTasks(targetType, taskDefOid, targetOids);
        LoadedTaskParams params = loaded(targetType, taskDefOid, targetOids != null ? targetOids : new ArrayList<String>());
        if (reportAction(taskDefOid))
            params.setModel(StandInReportBridgeService.input());
        return params;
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
        if (serviceAction(taskDefOid) == null && stored(taskDefOid) == null)
            throw new UnsupportedOperationException(NOT_SERVED);
        return executeTasks(targetType, taskDefOid, targetOids);
    }

    /**
     * The input of a task of the store, as {@link StandInTaskDataService} loads it.
     */
    public LoadedTaskParams getTaskInputParams(String taskOid)
    {
        return taskData.taskInput(taskOid);
    }

    /**
     * The input of the action on its target type: a built-in service action or a stored one takes
     * none, a report task the report run's.
     */
    public LoadedTaskParams getSchemaAttributes(String taskDefOid)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.load(null, taskDefOid, null);
        if (serviceAction(taskDefOid) != null || reportAction(taskDefOid) || stored(taskDefOid) != null)
            return loadTask(store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid).getValue(
                StandInAdaptiveCLIService.T + "TargetEntityType"), taskDefOid, null, true);
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public LoadedTaskParams executeBatchTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, boolean wait)
    {
        if (actions != null && actions.serves(taskDefOid))
            return actions.run(targetType, task, taskDefOid, targetOids);
        if (stored(taskDefOid) != null)
            return executeTasks(targetType, taskDefOid, targetOids);
        if (store.get(StandInTaskDataService.TASK, taskDefOid) != null)
            return taskData.runTask(taskDefOid, task);
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * The commands an Adaptive CLI action would send to its targets with the input given, as its
     * results; nothing is sent.
     */
    public LoadedTaskParams preview(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams params = previewed(targetType, task, taskDefOid, targetOids);
        StringBuilder text = new StringBuilder();
        for (ActionExecResult r : params.isSuccess() ? previews(task, taskDefOid, targetOids).values() : new ArrayList<ActionExecResult>())
            text.append(r.getResult());
        params.setResults(text.toString());
        return params;
    }

    /**
     * A job whose result on each target is the commands the Adaptive CLI action would send to it:
     * the job tells that they were not sent, this server reaching no device.
     */
    public LoadedTaskParams advancedPreview(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, String jobId)
    {
        LoadedTaskParams params = previewed(targetType, task, taskDefOid, targetOids);
        if (!params.isSuccess())
            return params;
        Map<String, ActionExecResult> byTarget = previews(task, taskDefOid, targetOids);
        String name = stored(taskDefOid).getValue(StandInAdaptiveCLIService.T + "Name");
        List<Object[]> messages = new ArrayList<Object[]>();
        for (ActionExecResult r : byTarget.values())
        {
            BeanEntity target = store.get(r.getTargetOid());
            messages.add(new Object[] { StandInJobs.INFO, "Previewed " + name + " for " + (target != null ? store.nameOf(target)
                : r.getTargetOid()) + ": the commands were not sent, this server reaches no device" });
        }
        String what = "Advanced preview of " + name;
        String id = jobs.job(what, messages);
        synchronized (results)
        {
            results.put(id, byTarget);
        }
        params.setJobID(id);
        params.setExecuted(true);
        return params;
    }

    /**
     * The action loaded for a preview; an error when it is no Adaptive CLI action or has no target.
     */
    private LoadedTaskParams previewed(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams params = loaded(targetType, taskDefOid, targetOids != null ? targetOids : new ArrayList<String>());
        if (task != null)
            params.setModel(task.getModel());
        if (stored(taskDefOid) == null || acli.commands(taskDefOid, null, null) == null)
            params.setError(NVSError.create(NVSErrorType.NOT_SUPPORTED, "Only an Adaptive CLI action has commands to preview"));
        else if (params.getTargetIds().isEmpty())
            params.setError(NVSError.create(NVSErrorType.VALIDATION, "A preview needs a target"));
        return params;
    }

    /**
     * The commands of the Adaptive CLI action on each target, with the input of the task.
     */
    private Map<String, ActionExecResult> previews(LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        Map<String, ActionExecResult> byTarget = new LinkedHashMap<String, ActionExecResult>();
        for (String oid : targetOids)
        {
            ActionExecResult r = new ActionExecResult();
            r.setTargetOid(oid);
            r.setSuccess(true);
            r.setResult(acli.commands(taskDefOid, task != null ? task.getModel() : null, oid));
            byTarget.put(oid, r);
        }
        return byTarget;
    }

    public LoadedTaskParams saveTaskCollection(LoadedTaskParams task, ScheduleData schedule)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * Saves the action with its input on the targets and its schedule as a task of the store
     * ({@link StandInTaskDataService}), named after the action and its targets: listed in Tasks and
     * Schedules and run at its times.
     */
    public LoadedTaskParams saveTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, ScheduleData schedule)
    {
        LoadedTaskParams params = loaded(targetType, taskDefOid, targetOids != null ? targetOids : new ArrayList<String>());
        params.setModel(task != null ? task.getModel() : null);
        BeanEntity definition = taskDefOid != null ? store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid) : null;
        StringBuilder name = new StringBuilder(definition != null ? definition.getValue(StandInAdaptiveCLIService.T + "Name") : "");
        String separator = " on ";
        for (String oid : params.getTargetIds())
        {
            name.append(separator).append(store.get(oid) != null ? store.nameOf(store.get(oid)) : oid);
            separator = ", ";
        }
        BeanEntity saved = new BeanEntity();
        saved.setEntityType(StandInTaskDataService.TASK);
        saved.setDomainId(StandInCall.domainId());
        put(saved, StandInTaskDataService.TASK + "_Name", name.toString());
        return taskData.saveTask(saved, params, schedule);
    }

    /**
     * Takes the schedule off the task; the task stays.
     */
    public void removeSchedule(String taskOid)
    {
        taskData.removeSchedule(taskOid);
    }

    public String getDescription(String actionName, List<String> targetOids)
    {
        int n = targetOids != null ? targetOids.size() : 0;
        return actionName + " on " + n + " target" + (n == 1 ? "" : "s");
    }

    /**
     * The results of the job by target; empty for a job that gives none.
     */
    public Map<String, ActionExecResult> getExecutionResults(String jobId)
    {
        synchronized (results)
        {
            Map<String, ActionExecResult> r = results.get(jobId);
            return r != null ? new LinkedHashMap<String, ActionExecResult>(r) : new LinkedHashMap<String, ActionExecResult>();
        }
    }

    /**
     * The results of an action group run, as {@link StandInTaskDataService} keeps them.
     */
    public List<ActionGroupExecutionResult> getActionGroupExecutionResults(String jobId)
    {
        return taskData.groupResults(jobId);
    }
}
