// Stand-in for the application server's built-in inventory actions (resync, link discovery, traffic configuration, change determination): their task definitions and runs that reach no device.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The system actions the web tier looks up by fixed oid. Each is an RC-TaskDef entity of the store;
 * link discovery takes the input its popup fills in. A run is a job, finished when it is made,
 * that names what was asked for each target as the store holds it; the stand-in commands no device,
 * so nothing is read from or changed on one.
 */
class StandInInventoryActions
{
    static final String TASK = StandInTaskExecutionService.TASK;
    static final String RESYNC = TASK + "kgN97-x70G03-5i2.1745";
    static final String LINKS = TASK + "NetworkDataCollectionAndDiscoverLinks";
    static final String CHANGE = TASK + "ExecuteChangeDetermination";
    static final String PROSCAN = TASK + "ExecuteProscanForEquipment";
    static final String PROSCAN_POLICY = TASK + "ExecuteProscanPolicyForEquipment";
    /** The input of link discovery: its attributes begin with this. */
    static final String L = "TASKDEF-1288305844703_";
    private static final String[] LINK_FLAGS = { "EthernetLinks", "LLDPLinks", "CDPLinks", "STPLinks", "IPLinks",
        "OSPFLinks", "CreateL2Links", "CollectL2Data", "CreateL3Links", "CollectL3Data", "ArchiveDataNow" };

    /** The traffic actions: configure, remove and show, for equipment (GLOBAL), ports and interfaces. */
    private static final String[][] TRAFFIC = { { "TFA_CONFIG_", "Configure Traffic Collection" },
        { "TFA_REMOVE_", "Remove Traffic Collection" }, { "TFA_SHOW_", "Show Traffic Collection" } };
    private static final String[][] TRAFFIC_TARGETS = { { "GLOBAL", "EquipmentManager" }, { "PORT", "Port" },
        { "INTERFACE", "Interface" } };

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInEquipmentGroupService groups;
    private final Set<String> defined = new HashSet<String>();

    StandInInventoryActions(StandInInventory store, StandInJobs jobs, StandInEquipmentGroupService groups)
    {
        this.store = store;
        this.jobs = jobs;
        this.groups = groups;
        define(RESYNC, "Resync", "EquipmentManager", "Reads the device again and updates its inventory");
        define(LINKS, "Discover Links", "EquipmentManager", "Collects network data and discovers the links between devices");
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
        put(task, "TargetType", store.types().typeLabel(targetType));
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
     * The action loaded for the targets, with its input when it takes any (link discovery: what
     * its popup sets, all off, and no entities).
     */
    LoadedTaskParams load(String targetType, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams p = new LoadedTaskParams();
        p.setTargetEntityType(targetType);
        p.setTargetTaskDefId(taskDefOid);
        if (targetOids != null)
            p.setTargetIds(new ArrayList<String>(targetOids));
        if (LINKS.equals(taskDefOid))
        {
            Map<String, IAttribute> attributes = new LinkedHashMap<String, IAttribute>();
            attribute(attributes, "EntityType", DataType.STRING, null);
            attribute(attributes, "DiscoveryOption", DataType.INT, Integer.valueOf(1));
            for (String flag : LINK_FLAGS)
                attribute(attributes, flag, DataType.BOOL, Boolean.FALSE);
            attribute(attributes, "EntityList", DataType.SET, new ArrayList<String>());
            BeanObject model = new BeanObject();
            model.setEntityType(StandInAdaptiveCLIService.TASK_DEF);
            model.setEntityID(taskDefOid);
            model.setAttributes(attributes);
            model.setEditAttributeNames(new ArrayList<String>(attributes.keySet()));
            p.setModel(model);
        }
        return p;
    }

    private static void attribute(Map<String, IAttribute> attributes, String name, DataType type, Serializable value)
    {
        Attribute a = new Attribute(L + name, type);
        a.setDisplayName(StandInEntityTypes.label(name));
        a.setValue(value);
        attributes.put(a.getName(), a);
    }

    /**
     * Runs the action on the targets (with the input of the task, when it has any) as a job.
     */
    LoadedTaskParams run(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams p = load(targetType, taskDefOid, targetOids);
        if (task != null && task.getModel() != null)
            p.setModel(task.getModel());
        BeanEntity definition = store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid);
        String name = definition.getValue(StandInAdaptiveCLIService.T + "Name");
        List<Object[]> messages = new ArrayList<Object[]>();
        if (LINKS.equals(taskDefOid))
            discoverLinks(p.getModel(), targetOids, messages);
        else
        {
            for (String oid : targetOids != null ? targetOids : new ArrayList<String>())
                messages.add(new Object[] { StandInJobs.WARNING, name + " of " + name(oid) + ": " + notReached(taskDefOid) });
            if (messages.isEmpty())
                messages.add(new Object[] { StandInJobs.INFO, name + ": no target was given" });
        }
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

    /**
     * The devices the request names (a group's members, the domain's equipment, or the devices
     * themselves) and the link types asked for; no link data is read from them, so no link is made.
     */
    private void discoverLinks(BeanObject input, List<String> targetOids, List<Object[]> messages)
    {
        List<String> devices = new ArrayList<String>();
        String kind = input != null ? input.getValue(L + "EntityType") : null;
        if ("Domain".equals(kind))
        {
            for (BeanEntity e : store.list("EquipmentManager"))
                devices.add(e.getEntityID());
        }
        else
        {
            List<String> asked = new ArrayList<String>();
            Object list = input != null && input.getAttribute(L + "EntityList") != null ? input.getAttribute(L + "EntityList").getValue() : null;
            if (list instanceof Collection)
            {
                for (Object o : (Collection<?>) list)
                    asked.add(String.valueOf(o));
            }
            else if (targetOids != null)
                asked.addAll(targetOids);
            for (String oid : asked)
            {
                BeanEntity e = store.get(oid);
                List<String> members = e != null && "RC_EquipmentGroup".equals(e.getEntityType()) ? groups.members(oid) : null;
                for (String device : members != null ? members : java.util.Collections.singletonList(oid))
                {
                    if (!devices.contains(device))
                        devices.add(device);
                }
            }
        }
        List<String> types = new ArrayList<String>();
        for (String flag : LINK_FLAGS)
        {
            if (flag.endsWith("Links") && !flag.startsWith("Create") && input != null
                && Boolean.TRUE.equals(input.getAttribute(L + flag) != null ? input.getAttribute(L + flag).getValue() : null))
                types.add(flag.substring(0, flag.length() - "Links".length()));
        }
        messages.add(new Object[] { StandInJobs.INFO, "Link types: " + (types.isEmpty() ? "none" : types.toString()) });
        for (String device : devices)
            messages.add(new Object[] { StandInJobs.WARNING, name(device) + ": no network data was collected (the stand-in reaches no device)" });
        messages.add(new Object[] { StandInJobs.INFO, devices.size() + " devices, 0 links discovered" });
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
