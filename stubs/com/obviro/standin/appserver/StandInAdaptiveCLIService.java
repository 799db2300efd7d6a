// Stand-in for the application server's Adaptive CLI service (IAdaptiveCLIService): Adaptive CLI actions kept in memory, each with its action (task definition), and the record of their runs.
package com.obviro.standin.appserver;

import com.obviro.activeconfig.interfaces.dto.ACLIHistoryDTO;
import com.obviro.activeconfig.interfaces.dto.ACLIResultDTO;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.adaptivecli.model.AttrState;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An Adaptive CLI action is an AC_Config entity of {@link StandInInventory} (its name, type,
 * target, export file and batch flag) and an RC-TaskDef entity, the action that runs it (family
 * {@value #FAMILY}, implemented by the AC_Config oid). Both are written when the action is saved;
 * the action as edited (scripts, schema) is kept beside them, the schema (its input type) saved
 * with it in {@link StandInEntityTypeService}. The stand-in runs no device command,
 * so an action has no results; each run of it on a target is recorded as an AC_RunHistory entity
 * (failed, with the job's answer that no device was reached as its result), which can be run again
 * or deleted. Perl is installed when a perl program is on this machine's path.
 */
public class StandInAdaptiveCLIService implements IAdaptiveCLIService
{
    static final String CONFIG = "AC_Config";
    static final String TASK_DEF = "RC-TaskDef";
    static final String C = "AC_Config_";
    static final String T = "RC-TaskDef_";
    static final String FAMILY = "Adaptive CLI";
    static final String RUN = "AC_RunHistory";
    static final String R = "AC_RunHistory_";

    private final StandInInventory store;
    private final StandInAuditService audit;
    private StandInTaskExecutionService runner;
    private StandInEntityTypeService entityTypes;
    /** Actions as edited, by AC_Config oid. */
    private final Map<String, ACLIDTO> actions = new LinkedHashMap<String, ACLIDTO>();
    /** What each run sent and got, by AC_RunHistory oid. */
    private final Map<String, ACLIHistoryDTO> runs = new HashMap<String, ACLIHistoryDTO>();
    private long nextScript = 1;

    StandInAdaptiveCLIService(StandInInventory store, StandInAuditService audit)
    {
        this.store = store;
        this.audit = audit;
    }

    void runWith(StandInTaskExecutionService runner)
    {
        this.runner = runner;
    }

    /**
     * The entity types an action takes as input.
     */
    void setEntityTypes(StandInEntityTypeService entityTypes)
    {
        this.entityTypes = entityTypes;
    }

    public SimpleModelParams<ACLIDTO> createAdaptiveCLI(String sessionId)
    {
        ACLIDTO acli = new ACLIDTO();
        acli.setScripts(new ArrayList<ScriptDTO>());
        acli.getAttribToLabelMap().putAll(fetchTargetLabels(acli));
        return one(acli);
    }

    public synchronized SimpleModelParams<ACLIDTO> getAdaptiveCLI(String sessionId, String oid)
    {
        ACLIDTO acli = held(oid);
        if (acli == null)
            return failed("There is no Adaptive CLI action " + oid);
        if (entityTypes != null)
            entityTypes.current(sessionId, acli);
        return one(acli);
    }

    /**
     * An unsaved action like the saved one (of the AC_Config or the RC-TaskDef oid), named "Copy
     * of ...", its scripts new ones; its attribute schema is kept only when asked for.
     */
    public synchronized SimpleModelParams<ACLIDTO> copyAdaptiveCLI(String sessionId, String oid, boolean copySchema)
    {
        ACLIDTO acli = held(oid);
        if (acli == null)
            return failed("There is no Adaptive CLI action " + oid);
        acli.setOid(null);
        acli.setTaskDefOid(null);
        acli.setLastRunDate(null);
        acli.setName("Copy of " + acli.getName());
        for (ScriptDTO s : acli.getScripts())
            s.setOid(null);
        if (!copySchema)
        {
            acli.setSchemaOid(null);
            acli.setSchemaModel(null);
            acli.setSchemaHierarchy(null);
        }
        else if (entityTypes != null)
            entityTypes.current(sessionId, acli);
        return one(acli);
    }

    /**
     * Stores the action and its task definition: it needs a name no other action has. Removed
     * scripts are dropped and new ones get oids.
     */
    public synchronized ModificationParams saveAdaptiveCLI(String sessionId, ACLIDTO acli)
    {
        ModificationParams p = new ModificationParams();
        String name = acli.getName() != null ? acli.getName().trim() : "";
        if (name.length() == 0)
            p.getMessageMap().put("name", "An action needs a name");
        else if (nameTaken(name, acli.getOid()))
            p.getMessageMap().put("name", "The action name " + name + " is taken");
        if (!p.getMessageMap().isEmpty())
        {
            p.setError(NVSError.create(NVSErrorType.VALIDATION, p.getMessageMap().values().iterator().next()));
            return p;
        }
        if (acli.getOid() != null && !actions.containsKey(acli.getOid()))
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no Adaptive CLI action " + acli.getOid()));
            return p;
        }
        String schemaProblem = acli.getSchemaOid() != null && entityTypes != null ? entityTypes.save(sessionId, acli) : null;
        if (schemaProblem != null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, schemaProblem));
            return p;
        }
        List<ScriptDTO> scripts = new ArrayList<ScriptDTO>();
        for (ScriptDTO s : acli.getScripts() != null ? acli.getScripts() : new ArrayList<ScriptDTO>())
        {
            if (s.isRemoved())
                continue;
            if (s.getOid() == null)
                s.setOid("ACLIScript::" + nextScript++);
            scripts.add(s);
        }
        acli.setScripts(scripts);
        acli.setName(name);
        ACLITarget target = acli.getTargetType() != null ? acli.getTargetType() : ACLITarget.NONE;

        BeanEntity config = new BeanEntity();
        config.setEntityType(CONFIG);
        config.setEntityID(acli.getOid());
        config.setDomainId(StandInCall.domainId());
        put(config, C + "Name", DataType.STRING, name);
        put(config, C + "Type", DataType.STRING, acli.getType() != null ? acli.getType().name() : null);
        put(config, C + "Description", DataType.STRING, acli.getDescription());
        put(config, C + "TargetType", DataType.STRING, target.name());
        put(config, C + "ExportFile", DataType.STRING, acli.getExportFile());
        put(config, C + "IsBatchEnabled", DataType.BOOL, String.valueOf(acli.isBatchEnabled()));
        acli.setOid(store.save(config).getEntityID());

        BeanEntity task = new BeanEntity();
        task.setEntityType(TASK_DEF);
        task.setEntityID(acli.getTaskDefOid());
        task.setDomainId(config.getDomainId());
        put(task, T + "Name", DataType.STRING, name);
        put(task, T + "Family", DataType.STRING, FAMILY);
        put(task, T + "TargetType", DataType.STRING, target.entityType());
        put(task, T + "TargetEntityType", DataType.STRING, target.entityType());
        put(task, T + "Description", DataType.STRING, acli.getDescription());
        put(task, T + "ImplementorOID", DataType.STRING, acli.getOid());
        put(task, T + "SystemSeeded", DataType.STRING, "false");
        if (acli.getTaskDefOid() == null)
        {
            put(task, T + "Deployed", DataType.STRING, "false");
            put(task, T + "DeploymentState", DataType.STRING, "Not Deployed");
        }
        acli.setTaskDefOid(store.save(task).getEntityID());
        // the action and the attribute schema it extracts into, which an Adaptive CLI monitor picks it by
        BeanEntity link = new BeanEntity();
        link.setEntityType(CONFIG);
        link.setEntityID(acli.getOid());
        put(link, C + "TaskDefOID", DataType.STRING, acli.getTaskDefOid());
        put(link, C + "SchemaOID", DataType.STRING, acli.getSchemaModel() != null ? acli.getSchemaOid() : null);
        store.save(link);
        actions.put(acli.getOid(), StandInDiscoveryService.copy(acli));
        p.setEntityId(acli.getTaskDefOid());
        return p;
    }

    /**
     * An error when the script has no text.
     */
    public ModificationParams validateScript(ACLIDTO acli, ScriptDTO script)
    {
        ModificationParams p = new ModificationParams();
        if (script == null || script.getScriptText() == null || script.getScriptText().trim().length() == 0)
        {
            p.getMessageMap().put("scriptText", "The script is empty");
            p.setError(NVSError.create(NVSErrorType.VALIDATION, "The script is empty"));
        }
        return p;
    }

    /**
     * The labels of the attributes of the action's target type.
     */
    public Map<String, String> fetchTargetLabels(ACLIDTO acli)
    {
        Map<String, String> labels = new LinkedHashMap<String, String>();
        String entityType = acli != null && acli.getTargetType() != null ? acli.getTargetType().entityType() : null;
        if (entityType != null)
        {
            for (AttributeInfo ai : store.types().attributes(entityType))
                labels.put(ai.getAttrName(), ai.getName());
        }
        return labels;
    }

    /**
     * An unsaved action on the target type with one empty script, for editing a script attribute.
     */
    public ACLIDTO getGenericScript(String targetEntityType, String scriptEntityType)
    {
        ACLIDTO acli = new ACLIDTO();
        for (ACLITarget t : ACLITarget.values())
            if (t.entityType() != null && t.entityType().equals(targetEntityType))
                acli.setTargetType(t);
        acli.setScripts(new ArrayList<ScriptDTO>(Collections.singletonList(new ScriptDTO())));
        return acli;
    }

    public synchronized SimpleModelParams<ScriptDTO> getScripts(String oid)
    {
        ACLIDTO acli = held(oid);
        SimpleModelParams<ScriptDTO> p = new SimpleModelParams<ScriptDTO>(
            acli != null ? acli.getScripts() : new ArrayList<ScriptDTO>());
        if (acli == null)
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no Adaptive CLI action " + oid));
        return p;
    }

    /**
     * The stand-in runs no command: an action has no results.
     */
    public SimpleModelParams<ACLIResultDTO> getLastResults(String oid)
    {
        return new SimpleModelParams<ACLIResultDTO>(new ArrayList<ACLIResultDTO>());
    }

    /**
     * The scripts, the (no) command sent and the result of the recorded run.
     */
    public synchronized SimpleModelParams<ACLIHistoryDTO> getHistory(String historyOid)
    {
        ACLIHistoryDTO run = historyOid != null && store.get(RUN, historyOid) != null ? runs.get(historyOid) : null;
        SimpleModelParams<ACLIHistoryDTO> p = new SimpleModelParams<ACLIHistoryDTO>(new ArrayList<ACLIHistoryDTO>());
        if (run == null)
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no run " + historyOid));
        else
            p.getModel().add(StandInDiscoveryService.copy(run));
        return p;
    }

    /**
     * Runs the action of the recorded run again on its target, as a new job (and a new run).
     */
    public ReturnParams executeHistoricalRun(String historyOid)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        BeanEntity run = historyOid != null ? store.get(RUN, historyOid) : null;
        ACLIDTO acli = run != null ? held(run.getValue(R + "ActiveConfigOID")) : null;
        if (acli == null)
        {
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no run " + historyOid));
            return p;
        }
        String target = run.getValue(R + "DeviceOID");
        p.setToken(runner.executeTasks(acli.getTargetType() != null ? acli.getTargetType().entityType() : null,
            acli.getTaskDefOid(), target != null ? Collections.singletonList(target) : new ArrayList<String>()).getJobID());
        return p;
    }

    public synchronized ReturnParams deleteHistoricalRuns(List<String> historyOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : historyOids != null ? historyOids : new ArrayList<String>())
        {
            if (store.delete(RUN, oid))
                runs.remove(oid);
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no run " + oid));
        }
        return p;
    }

    /**
     * Records the run of the task on the target (null: on none) in the job, when the task is an
     * Adaptive CLI action: the run failed, its result is the job's answer, no command was sent.
     */
    synchronized void recordRun(String taskDefOid, String targetOid, String jobId, String result)
    {
        ACLIDTO acli = held(taskDefOid);
        if (acli == null)
            return;
        BeanEntity run = new BeanEntity();
        run.setEntityType(RUN);
        run.setDomainId(StandInCall.domainId());
        put(run, R + "ActiveConfigOID", DataType.STRING, acli.getOid());
        put(run, R + "DeviceOID", DataType.STRING, targetOid);
        put(run, R + "RunDate", DataType.DATETIME, new Date());
        put(run, R + "Type", DataType.STRING, acli.getType() != null ? acli.getType().name() : null);
        put(run, R + "Status", DataType.STRING, "Failed");
        put(run, R + "UserOID", DataType.STRING, audit.userName());
        put(run, R + "JobID", DataType.STRING, jobId);
        ACLIHistoryDTO sent = new ACLIHistoryDTO();
        StringBuilder scripts = new StringBuilder();
        for (ScriptDTO s : acli.getScripts())
            scripts.append(scripts.length() > 0 ? "\n" : "").append(s.getScriptText() != null ? s.getScriptText() : "");
        sent.setScript(scripts.toString());
        sent.setCommand("");
        sent.setResult(result);
        sent.setValues(new HashMap<String, Object>());
        sent.setExtractions(new HashMap<String, Object>());
        runs.put(store.save(run).getEntityID(), sent);
    }

    /**
     * The input the action of the task (or AC_Config) oid takes: an entity of its input type, each
     * attribute that a script requires required; null when it takes none.
     */
    synchronized BeanObject input(String oid)
    {
        ACLIDTO acli = held(oid);
        if (acli == null || acli.getSchemaOid() == null || entityTypes == null)
            return null;
        List<String> required = new ArrayList<String>();
        for (ScriptDTO s : acli.getScripts())
        {
            for (Map.Entry<String, AttrState> state : s.getAttrStates().entrySet())
            {
                if (state.getValue() == AttrState.REQUIRED)
                    required.add(state.getKey());
            }
        }
        return entityTypes.input(acli.getSchemaOid(), required);
    }

    /**
     * The commands the action of the task (or AC_Config) oid would send to the target (none when
     * null): the text of its scripts, each token of an attribute (marked as the script marks a
     * required or an optional one) giving way to the input's value of it (an inventory reference
     * the name of the entity it refers to) or else the target's, a line of an optional one that
     * has no value left out; null when there is no such action.
     */
    synchronized String commands(String oid, BeanObject input, String targetOid)
    {
        ACLIDTO acli = held(oid);
        if (acli == null)
            return null;
        if (entityTypes != null)
            entityTypes.current(null, acli);
        BeanEntity target = targetOid != null ? store.get(targetOid) : null;
        // each token with its value, those with a value first (attributes of other targets share tokens)
        List<String[]> tokens = new ArrayList<String[]>();
        for (Map.Entry<String, String> token : acli.getAttribToLabelMap().entrySet())
        {
            String name = token.getKey();
            String value = input != null && input.hasAttribute(name) ? input.getValue(name)
                : target != null ? target.getValue(name) : null;
            BeanEntity referred = value != null && input != null && input.hasAttribute(name)
                && input.getAttribute(name).getType() == DataType.OWOID ? store.get(value) : null;
            if (referred != null)
                value = store.nameOf(referred);
            tokens.add(value != null ? 0 : tokens.size(), new String[] { token.getValue(), value });
        }
        StringBuilder text = new StringBuilder();
        for (ScriptDTO s : acli.getScripts())
        {
            for (String line : (s.getScriptText() != null ? s.getScriptText() : "").split("\r?\n"))
            {
                for (String[] token : tokens)
                {
                    String optional = s.getOptAttrDel().descr().replace("attribute", token[0]);
                    if (line != null && line.contains(optional))
                        line = token[1] != null ? line.replace(optional, token[1]) : null;
                    if (line != null)
                        line = line.replace(s.getReqAttrDel().descr().replace("attribute", token[0]), token[1] != null ? token[1] : "");
                }
                if (line != null)
                    text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * True when a program named perl is on the path of this machine.
     */
    public boolean checkForPerlInstallation()
    {
        String path = System.getenv("PATH");
        for (String dir : path != null ? path.split(File.pathSeparator) : new String[0])
        {
            if (new File(dir, "perl").canExecute() || new File(dir, "perl.exe").canExecute())
                return true;
        }
        return false;
    }

    /**
     * Deletes the action implemented by the AC_Config oid; false when there is none.
     */
    synchronized boolean delete(String configOid)
    {
        ACLIDTO acli = configOid != null ? actions.remove(configOid) : null;
        if (acli == null)
            return false;
        store.delete(CONFIG, configOid);
        return true;
    }

    /**
     * A copy of the action of the AC_Config or RC-TaskDef oid, or null.
     */
    private ACLIDTO held(String oid)
    {
        if (oid == null)
            return null;
        ACLIDTO acli = actions.get(oid);
        if (acli == null)
        {
            for (ACLIDTO a : actions.values())
            {
                if (oid.equals(a.getTaskDefOid()))
                    acli = a;
            }
        }
        return acli != null && store.get(TASK_DEF, acli.getTaskDefOid()) != null ? StandInDiscoveryService.copy(acli) : null;
    }

    private boolean nameTaken(String name, String oid)
    {
        for (ACLIDTO a : actions.values())
        {
            if (!a.getOid().equals(oid) && store.get(TASK_DEF, a.getTaskDefOid()) != null && a.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    private static SimpleModelParams<ACLIDTO> one(ACLIDTO acli)
    {
        List<ACLIDTO> list = new ArrayList<ACLIDTO>();
        list.add(acli);
        return new SimpleModelParams<ACLIDTO>(list);
    }

    private static SimpleModelParams<ACLIDTO> failed(String message)
    {
        SimpleModelParams<ACLIDTO> p = new SimpleModelParams<ACLIDTO>(new ArrayList<ACLIDTO>());
        p.setError(NVSError.create(NVSErrorType.NORESULTS, message));
        return p;
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, type, value));
    }
}
