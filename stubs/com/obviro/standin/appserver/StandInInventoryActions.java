// Stand-in for the application server's built-in inventory actions (resync, traffic configuration, change determination): their task definitions and runs that reach no device.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The system actions the web tier looks up by fixed oid. Each is an RC-TaskDef entity of the store
 * and takes no input (link discovery is {@link StandInNfvActions}'). A run is a job, finished when it is made,
 * that names what was asked for each target as the store holds it; the stand-in commands no device,
 * so nothing is read from or changed on one.
 */
class StandInInventoryActions
{
    static final String TASK = StandInTaskExecutionService.TASK;
    static final String RESYNC = TASK + "kgN97-x70G03-5i2.1745";
    static final String CHANGE = TASK + "ExecuteChangeDetermination";
    static final String PROSCAN = TASK + "ExecuteProscanForEquipment";
    static final String PROSCAN_POLICY = TASK + "ExecuteProscanPolicyForEquipment";

    /** The traffic actions: configure, remove and show, for equipment (GLOBAL), ports and interfaces. */
    private static final String[][] TRAFFIC = { { "TFA_CONFIG_", "Configure Traffic Collection" },
        { "TFA_REMOVE_", "Remove Traffic Collection" }, { "TFA_SHOW_", "Show Traffic Collection" } };
    private static final String[][] TRAFFIC_TARGETS = { { "GLOBAL", "EquipmentManager" }, { "PORT", "Port" },
        { "INTERFACE", "Interface" } };

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final Set<String> defined = new HashSet<String>();

    StandInInventoryActions(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
        define(RESYNC, "Resync", "EquipmentManager", "Reads the device again and updates its inventory");
        define(CHANGE, "Change Determination", "EquipmentManager", "Compares the device's configuration with its last backup");
        define(PROSCAN, "Proscan", "EquipmentManager", "Checks the device's configuration against the policies");
        define(PROSCAN_POLICY, "Proscan Policy", "EquipmentManager", "Checks the device's configuration against a policy");
        for (String[] action : TRAFFIC)
        {
            for (String[] target : TRAFFIC_TARGETS)
                define(TASK + action[0] + target[0], action[1], target[1], action[1] + " on the " + store.types().typeLabel(target[1]));
        }
    }

    private void define(String oid, String name, String targetType, String description)
    {
        BeanEntity task = new BeanEntity();
        task.setEntityType(StandInAdaptiveCLIService.TASK_DEF);
        task.setEntityID(oid);
        put(task, "Name", name);
        put(task, "Family", "System");
        put(task, "Owner", "System");
        put(task, "TargetType", targetType);
        put(task, "TargetEntityType", targetType);
        put(task, "Description", description);
        put(task, "SystemSeeded", "true");
        store.insert(task);
        defined.add(oid);
    }

    private static void put(BeanEntity e, String name, String value)
    {
        String attribute = StandInAdaptiveCLIService.T + name;
        e.getAttributes().put(attribute, StandInInventory.attribute(attribute, DataType.STRING, value));
    }

    /**
     * @return whether the action is one of these
     */
    boolean serves(String taskDefOid)
    {
        return defined.contains(taskDefOid) && store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid) != null;
    }

    /**
     * The action loaded for the targets; it takes no input.
     */
    LoadedTaskParams load(String targetType, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams p = new LoadedTaskParams();
        p.setTargetEntityType(targetType);
        p.setTargetTaskDefId(taskDefOid);
        if (targetOids != null)
            p.setTargetIds(new ArrayList<String>(targetOids));
        return p;
    }

    /**
     * Runs the action on the targets (with the input of the task, when it has any) as a job.
     */
    LoadedTaskParams run(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams p = load(targetType, taskDefOid, targetOids);
        BeanEntity definition = store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid);
        String name = definition.getValue(StandInAdaptiveCLIService.T + "Name");
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : targetOids != null ? targetOids : new ArrayList<String>())
            messages.add(new Object[] { StandInJobs.WARNING, name + " of " + name(oid) + ": " + notReached(taskDefOid) });
        if (messages.isEmpty())
            messages.add(new Object[] { StandInJobs.INFO, name + ": no target was given" });
        p.setJobID(jobs.job(name, messages));
        p.setExecuted(true);
        return p;
    }

    private static String notReached(String taskDefOid)
    {
        if (RESYNC.equals(taskDefOid))
            return "the device was not read (the stand-in reaches no device); its inventory is kept as it is";
        if (CHANGE.equals(taskDefOid) || PROSCAN.equals(taskDefOid) || PROSCAN_POLICY.equals(taskDefOid))
            return "no current configuration was read (the stand-in reaches no device), so no change is found";
        return "the device was not configured (the stand-in reaches no device)";
    }

    private String name(String oid)
    {
        BeanEntity e = oid != null ? store.get(oid) : null;
        if (e == null)
            return String.valueOf(oid);
        String attribute = store.types().nameAttribute(e.getEntityType());
        String name = attribute != null ? e.getValue(attribute) : null;
        return name != null ? name : oid;
    }
}
