// Stand-in for the application server's task service (ITaskService): the actions (task definitions) of the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.task.model.TaskParams;
import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions are the RC-TaskDef entities of {@link StandInInventory}: those of the Adaptive CLI
 * actions ({@link StandInAdaptiveCLIService}) take the attributes of their schema as input. The
 * stand-in publishes no web service description. A task (an RC-Task entity) is found by its own oid.
 */
public class StandInTaskService implements ITaskService
{
    private static final String T = StandInAdaptiveCLIService.T;

    private final StandInInventory store;
    private final StandInAdaptiveCLIService acli;
    private long nextToken = 1;
    private StandInTaskDataService taskData;

    StandInTaskService(StandInInventory store, StandInAdaptiveCLIService acli)
    {
        this.store = store;
        this.acli = acli;
    }

    /**
     * The task of the store (an RC-Task) by its oid, with the schedule it names.
     */
    public TaskParams getTask(String taskOid)
    {
        TaskParams p = new TaskParams();
        BeanEntity task = taskOid != null ? store.get(StandInTaskDataService.TASK, taskOid) : null;
        if (task == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no task " + taskOid));
            return p;
        }
        p.setTaskOid(taskOid);
        p.setScheduleId(task.getValue(StandInTaskDataService.TASK + "_ScheduleOID"));
        return p;
    }

    /**
     * The input of the action: the attributes of its Adaptive CLI schema, as text.
     */
    public TaskParams getSchemaAttributes(String taskDefOid)
    {
        TaskParams p = new TaskParams();
        BeanEntity task = taskDefOid != null ? store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid) : null;
        if (task == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no action " + taskDefOid));
            return p;
        }
        p.setTaskOid(taskDefOid);
        SimpleModelParams<ACLIDTO> action = acli.getAdaptiveCLI(null, task.getValue(T + "ImplementorOID"));
        ACLIDTO model = action.isSuccess() ? action.getModel().get(0) : null;
        if (model != null && model.getSchemaModel() != null)
        {
            for (Object name : model.getSchemaModel().getAttributes().keySet())
            {
                TaskSchemaAttribute a = new TaskSchemaAttribute(String.valueOf(name), DataType.STRING);
                String label = model.getAttribToLabelMap().get(name);
                a.setLabel(label != null ? label : String.valueOf(name));
                a.setUpdateable(true);
                p.getAttributes().add(a);
            }
        }
        return p;
    }

    /**
     * The actions whose name holds the text (ignoring case) and that apply to one of the target
     * types (any when none are given).
     */
    public List<String> getActivitiesByName(String name, List<String> targetTypes)
    {
        List<String> oids = new ArrayList<String>();
        String text = name != null ? name.trim().toLowerCase() : "";
        for (BeanEntity task : store.list(StandInAdaptiveCLIService.TASK_DEF))
        {
            String taskName = task.getValue(T + "Name");
            String target = task.getValue(T + "TargetEntityType");
            boolean matches = taskName != null && taskName.toLowerCase().contains(text);
            boolean applies = targetTypes == null || targetTypes.isEmpty() || target == null || targetTypes.contains(target);
            if (matches && applies)
                oids.add(task.getEntityID());
        }
        return oids;
    }

    /**
     * The saved input of the action, as {@link StandInTaskDataService} keeps it.
     */
    public SimpleModelParams<ActionDataDTO> getActionData(String actionOid)
    {
        return new SimpleModelParams<ActionDataDTO>(taskData != null ? taskData.savedFor(actionOid) : new ArrayList<ActionDataDTO>());
    }

    void setTaskData(StandInTaskDataService taskData)
    {
        this.taskData = taskData;
    }

    /**
     * Deletes the actions, and the Adaptive CLI actions that implement them.
     */
    public synchronized ReturnParams deleteTasks(List<String> taskOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : taskOids != null ? taskOids : new ArrayList<String>())
        {
            BeanEntity task = store.get(StandInAdaptiveCLIService.TASK_DEF, oid);
            if (task == null)
            {
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no action " + oid));
                continue;
            }
            if (Boolean.parseBoolean(task.getValue(T + "SystemSeeded")))
            {
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "The action " + task.getValue(T + "Name")
                    + " came with the server"));
                continue;
            }
            acli.delete(task.getValue(T + "ImplementorOID"));
            store.delete(StandInAdaptiveCLIService.TASK_DEF, oid);
        }
        if (!p.getErrorMap().isEmpty())
            p.setError(p.getErrorMap().values().iterator().next());
        p.setToken("delete-actions-" + nextToken++);
        StandInMessages.actionComplete(p.getToken(), "Actions deleted", p.getResponse());
        return p;
    }

    /**
     * Marks the actions deployed as web services (under their names) or withdrawn.
     */
    public synchronized TaskParams deployTasks(boolean deploy, List<String> taskDefOids)
    {
        TaskParams p = new TaskParams();
        for (String oid : taskDefOids != null ? taskDefOids : new ArrayList<String>())
        {
            BeanEntity task = store.get(StandInAdaptiveCLIService.TASK_DEF, oid);
            if (task == null)
            {
                p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no action " + oid));
                continue;
            }
            String name = task.getValue(T + "Name");
            put(task, T + "Deployed", String.valueOf(deploy));
            put(task, T + "DeploymentState", deploy ? "Deployed" : "Not Deployed");
            put(task, T + "WebServiceID", deploy && name != null ? name.replaceAll("[^A-Za-z0-9]", "") : null);
            store.save(task);
        }
        return p;
    }

    /**
     * The stand-in publishes no web service description.
     */
    public ImportExportResult exportWSDL()
    {
        ImportExportResult r = new ImportExportResult();
        r.setError(NVSError.create(NVSErrorType.EXPORT, "The stand-in publishes no web services"));
        return r;
    }

    private static void put(BeanEntity e, String name, String value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, DataType.STRING, value));
    }
}
