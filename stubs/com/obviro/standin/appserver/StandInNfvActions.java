// Stand-in for the application server's built-in NFV orchestration and link discovery actions (ITaskExecutionService): other actions go to the task execution stand-in.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.ActionGroupExecutionResult;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.rest.nfv.api.lifecycle.LifecycleEventType;
import com.obviro.rest.nfv.api.record.NetworkServiceStatus;
import com.obviro.rest.nfv.api.record.VnfStatus;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The NFV actions a server has built in (staging descriptors into records, the record lifecycle
 * from deploy to delete, VNF descriptor branch, licence descriptor delete, discovery, VIM resync
 * and delete, software image download, manage, deploy and undeploy), as
 * RC-TaskDef entities of fixed oids in the store. They take no input; each runs as a finished job
 * that commands no VIM or device and does to the store what the action means (a staged record is
 * made, a deployed record changes its status, a deleted VIM goes), reporting it in its messages.
 * Staging provides its results: the record made, which the web tier deploys next.
 */
public class StandInNfvActions implements ITaskExecutionService
{
    private static final String T = StandInAdaptiveCLIService.T;
    private static final String NSD = "NFV-NetworkServiceDescriptor";
    private static final String VNFD = "NFV-VnfDescriptor";
    private static final String NSR = "NFV-NetworkServiceRecord";
    private static final String VNFR = "NFV-VnfRecord";
    private static final String VIM = "NFV-VIM";
    private static final String SDN = "NFV-SDN-Controller";
    private static final String IMAGE = "NFV-SoftwareImage";
    private static final String VIM_IMAGE = "NFV-VIM-Image";
    private static final String NSR_ = "com.obviro.nfv.record.inventory.NsRecordBean_";
    private static final String VNFR_ = "com.obviro.nfv.record.inventory.VnfRecordBean_";
    private static final String LICENSE_D = "NFV-LicenseDescriptor";

    /** Link discovery: its input attributes, named as the web tier sets them. */
    private static final String LINKS = "NetworkDataCollectionAndDiscoverLinks";
    private static final String L = "TASKDEF-1288305844703_";
    private static final String[] LINK_KINDS = { "EthernetLinks", "LLDPLinks", "CDPLinks", "STPLinks", "IPLinks", "OSPFLinks" };

    /** The built-in actions: id, name, target entity type. */
    private static final String[][] BUILT_IN = {
        { "NFV-MANO-NSD-STAGE", "Stage Network Service", NSD },
        { "NFV-MANO-VNFD-STAGE", "Stage VNF", VNFD },
        { "NFV-MANO-NETWORK-SERVICE-DISCOVER", "Discover Network Services", null },
        { "gIg48N9WkJk3G03", "Discover Descriptors", VIM },
        { "NFV-MANO-VIM-RESYNC", "VIM Resync", VIM },
        { "NFV-MANO-VIM-DELETE", "Delete VIM", VIM },
        { "NFV-MANO-SDN-DELETE", "Delete SDN Controller", SDN },
        { "NFV-SOFTWARE-DOWNLOAD1", "Download Software Image", IMAGE },
        { "NFV-MANO-MANAGE-SOFTWARE1", "Manage Software Image", IMAGE },
        { "NFV-MANO-SOFTWARE-DEPLOY1", "Deploy Software Image", IMAGE },
        { "NFV-MANO-SOFTWARE-UNDEPLOY1", "Undeploy Software Image", IMAGE },
        { LINKS, "Discover Links", null },
        { "NFV-MANO-VNF-DISCOVER", "Discover VNFs", VIM },
        { "NFV-MANO-SERVICE-LINK-DEPLOY", "Deploy Service Links", NSR },
        { "T7P2fbdNkJk3G03", "Branch VNF Descriptor", VNFD },
        { "LICENSE_DESCRPTOR_DELETE_RUNNER", "Delete License Descriptor", LICENSE_D } };

    /**
     * The record lifecycle actions: id, name, record type, the operation its status must allow
     * (none: any status) and the status code it leaves (-1: unchanged, -2: the record is deleted).
     */
    private static final Object[][] LIFECYCLE = {
        { "NFV-MANO-NETWORK-SERVICE-DEPLOY", "Deploy Network Service", NSR, LifecycleEventType.INSTANTIATE, 2 },
        { "NFV-MANO-NETWORK-SERVICE-UNDEPLOY", "Undeploy Network Service", NSR, LifecycleEventType.TERMINATE, 6 },
        { "NFV-MANO-NETWORK-SERVICE-DELETE", "Delete Network Service", NSR, null, -2 },
        { "NFV-MANO-NSR-SCALE_IN", "Scale In Network Service", NSR, LifecycleEventType.SCALE_IN, -1 },
        { "NFV-MANO-NSR-SCALE_OUT", "Scale Out Network Service", NSR, LifecycleEventType.SCALE_OUT, -1 },
        { "NFV-MANO-NSR-DIAGNOSTICS", "Network Service Diagnostics", NSR, LifecycleEventType.DIAGNOSTICS, -1 },
        { "NFV-MANO-NSR-HEAL", "Heal Network Service", NSR, LifecycleEventType.HEAL, 2 },
        { "NFV-MANO-NSR-UPGRADE", "Upgrade Network Service", NSR, LifecycleEventType.UPGRADE, -1 },
        { "NFV-MANO-NSR-RECOVERY", "Recover Network Service", NSR, LifecycleEventType.DISASTER_RECOVERY, 2 },
        { "NFV-MANO-NSR-SHUTDOWN", "Shut Down Network Service", NSR, LifecycleEventType.SHUTDOWN, 6 },
        { "NFV-MANO-VNF-DEPLOY", "Deploy VNF", VNFR, LifecycleEventType.INSTANTIATE, 2 },
        { "NFV-MANO-VNF-UNDEPLOY", "Undeploy VNF", VNFR, LifecycleEventType.TERMINATE, 7 },
        { "NFV-MANO-VNF-DELETE", "Delete VNF", VNFR, null, -2 },
        { "VNF_SCALE_IN", "Scale In VNF", VNFR, LifecycleEventType.SCALE_IN, -1 },
        { "VNF_SCALE_OUT", "Scale Out VNF", VNFR, LifecycleEventType.SCALE_OUT, -1 },
        { "VNF-DIAGNOSTICS-TASK", "VNF Diagnostics", VNFR, LifecycleEventType.DIAGNOSTICS, -1 },
        { "VNF-HEAL-TASK", "Heal VNF", VNFR, LifecycleEventType.HEAL, 2 },
        { "VNF_UPGRADE", "Upgrade VNF", VNFR, LifecycleEventType.UPGRADE, -1 },
        { "VNF-RECOVERY-TASK", "Recover VNF", VNFR, LifecycleEventType.DISASTER_RECOVERY, 2 },
        { "VNF_SHUTDOWN", "Shut Down VNF", VNFR, LifecycleEventType.SHUTDOWN, 7 },
        { "NFV-MANO-VNF-START", "Start VNF", VNFR, LifecycleEventType.START, 2 },
        { "NFV-MANO-VNF-STOP", "Stop VNF", VNFR, LifecycleEventType.STOP, 3 },
        { "NFV-MANO-VNF-RESUME", "Resume VNF", VNFR, LifecycleEventType.RESUME, 2 },
        { "NFV-MANO-VNF-SUSPEND", "Suspend VNF", VNFR, LifecycleEventType.SUSPEND, 4 },
        { "NFV-MANO-VNF-MIGRATE", "Migrate VNF", VNFR, LifecycleEventType.MIGRATE, -1 } };


    private final StandInInventory store;
    private final StandInJobs jobs;
    private final ITaskExecutionService others;
    /** The results of the staging jobs, by job id. */
    private final Map<String, Map<String, ActionExecResult>> results = new HashMap<String, Map<String, ActionExecResult>>();

    StandInNfvActions(StandInInventory store, StandInJobs jobs, ITaskExecutionService others)
    {
        this.store = store;
        this.jobs = jobs;
        this.others = others;
        List<String[]> all = new ArrayList<String[]>(Arrays.asList(BUILT_IN));
        for (Object[] a : LIFECYCLE)
            all.add(new String[] { (String) a[0], (String) a[1], (String) a[2] });
        for (String[] a : all)
        {
            BeanEntity task = new BeanEntity();
            task.setEntityType(StandInAdaptiveCLIService.TASK_DEF);
            task.setEntityID(StandInTaskExecutionService.TASK + a[0]);
            put(task, T + "Name", a[1]);
            put(task, "name", a[1]);
            put(task, T + "Family", "NFV");
            put(task, T + "TargetType", a[2]);
            put(task, T + "TargetEntityType", a[2]);
            put(task, T + "SystemSeeded", "true");
            store.insert(task);
        }
    }

    private static String id(String taskDefOid)
    {
        if (taskDefOid == null || !taskDefOid.startsWith(StandInTaskExecutionService.TASK))
            return null;
        String id = taskDefOid.substring(StandInTaskExecutionService.TASK.length());
        for (String[] a : BUILT_IN)
        {
            if (a[0].equals(id))
                return id;
        }
        return lifecycle(id) != null ? id : null;
    }

    private static Object[] lifecycle(String id)
    {
        for (Object[] a : LIFECYCLE)
        {
            if (a[0].equals(id))
                return a;
        }
        return null;
    }

    private static boolean isStage(String id)
    {
        return id.endsWith("-STAGE");
    }

    /**
     * The action ready to run: it takes no input.
     */
    private LoadedTaskParams loaded(String targetType, String taskDefOid, List<String> targetOids)
    {
        LoadedTaskParams p = new LoadedTaskParams();
        p.setTargetEntityType(targetType);
        p.setTargetTaskDefId(taskDefOid);
        p.setTargetIds(targetOids != null ? new ArrayList<String>(targetOids) : new ArrayList<String>());
        p.setProvidesResults(isStage(id(taskDefOid)));
        if (LINKS.equals(id(taskDefOid)))
            p.setModel(linkInput());
        return p;
    }

    public LoadedTaskParams loadTask(String targetType, String taskDefOid, List<String> targetOids, boolean canSchedule)
    {
        return id(taskDefOid) != null ? loaded(targetType, taskDefOid, targetOids)
            : others.loadTask(targetType, taskDefOid, targetOids, canSchedule);
    }

    public LoadedTaskParams loadExecuteTask(String targetType, String taskDefOid, List<String> targetOids)
    {
        return id(taskDefOid) != null ? executeTasks(targetType, taskDefOid, targetOids)
            : others.loadExecuteTask(targetType, taskDefOid, targetOids);
    }

    public LoadedTaskParams getSchemaAttributes(String taskDefOid)
    {
        return id(taskDefOid) != null ? loaded(null, taskDefOid, null) : others.getSchemaAttributes(taskDefOid);
    }

    public LoadedTaskParams executeTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids)
    {
        return id(taskDefOid) != null ? run(targetType, task, taskDefOid, targetOids)
            : others.executeTasksWithInput(targetType, task, taskDefOid, targetOids);
    }

    public LoadedTaskParams executeBatchTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, boolean wait)
    {
        return id(taskDefOid) != null ? run(targetType, task, taskDefOid, targetOids)
            : others.executeBatchTasksWithInput(targetType, task, taskDefOid, targetOids, wait);
    }

    public LoadedTaskParams executeTasks(String targetType, String taskDefOid, List<String> targetOids)
    {
        return run(targetType, null, taskDefOid, targetOids);
    }

    private LoadedTaskParams run(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        String id = id(taskDefOid);
        if (id == null)
            return others.executeTasks(targetType, taskDefOid, targetOids);
        LoadedTaskParams p = loaded(targetType, taskDefOid, targetOids);
        List<String> oids = p.getTargetIds();
        String name = store.get(StandInAdaptiveCLIService.TASK_DEF, taskDefOid).getValue(T + "Name");
        List<Object[]> messages = new ArrayList<Object[]>();
        Map<String, ActionExecResult> staged = new LinkedHashMap<String, ActionExecResult>();
        synchronized (store)
        {
            if (isStage(id))
                stage(id.startsWith("NFV-MANO-NSD") ? NSR : VNFR, oids, messages, staged);
            else if (lifecycle(id) != null)
                lifecycle(lifecycle(id), oids, messages);
            else if (id.startsWith("T7P2"))
                branch(oids, messages);
            else if (id.startsWith("LICENSE_"))
                deleteLicenseDescriptors(oids, messages);
            else if (id.endsWith("-LINK-DEPLOY"))
                messages.add(info(oids.size() + " network service(s): no service link deployed, the stand-in"
                    + " commands no VIM or SDN controller"));
            else if (id.equals("NFV-MANO-VNF-DISCOVER"))
                messages.add(info("No VNF was found beyond the " + store.list(VNFR).size()
                    + " record(s) held; the stand-in asks no VIM"));
            else if (LINKS.equals(id))
                discoverLinks(task, oids, messages);
            else if (id.endsWith("-DISCOVER"))
                messages.add(info("No network service was found beyond the " + store.list(NSR).size()
                    + " record(s) held; the stand-in asks no VIM"));
            else if (id.startsWith("gIg48"))
                discoverDescriptors(oids, messages);
            else if (id.endsWith("-RESYNC"))
                resync(oids, messages);
            else if (id.endsWith("-DELETE"))
                delete(id.contains("SDN") ? SDN : VIM, oids, messages);
            else
                software(id, oids, messages);
        }
        if (messages.isEmpty())
            messages.add(new Object[] { StandInJobs.WARNING, "Nothing was chosen to run on" });
        String jobId = jobs.job(name, messages);
        if (p.isProvidesResults())
        {
            synchronized (results)
            {
                results.put(jobId, staged);
            }
        }
        p.setJobID(jobId);
        p.setExecuted(true);
        return p;
    }

    /**
     * A record of each descriptor, staged: its results name the record made.
     */
    private void stage(String recordType, List<String> oids, List<Object[]> messages, Map<String, ActionExecResult> staged)
    {
        String prefix = NSR.equals(recordType) ? NSR_ : VNFR_;
        for (String oid : oids)
        {
            BeanEntity d = store.get(oid);
            ActionExecResult r = new ActionExecResult();
            if (d == null)
            {
                r.setResult("There is no descriptor " + oid);
                messages.add(new Object[] { StandInJobs.ERROR, r.getResult() });
            }
            else
            {
                BeanEntity record = new BeanEntity();
                record.setEntityType(recordType);
                record.setDomainId(d.getDomainId());
                put(record, prefix + "name", value(d, "name"));
                put(record, prefix + "uuid", UUID.randomUUID().toString());
                put(record, prefix + "description", "Staged from " + value(d, "name"));
                put(record, prefix + "vendor", value(d, "vendor"));
                put(record, prefix + "status", statusText(recordType, 0));
                put(record, prefix + "statusValue", "0");
                record = store.save(record);
                r.setSuccess(true);
                r.setTargetOid(record.getEntityID());
                r.setResult("Staged " + store.types().typeLabel(recordType) + " " + value(d, "name"));
                messages.add(info(r.getResult()));
            }
            staged.put(oid, r);
        }
    }

    /**
     * Runs a lifecycle action on each record: refused where the record's status allows not the
     * operation, otherwise the record takes the action's status or is deleted.
     */
    private void lifecycle(Object[] action, List<String> oids, List<Object[]> messages)
    {
        String type = (String) action[2];
        LifecycleEventType event = (LifecycleEventType) action[3];
        int to = (Integer) action[4];
        String prefix = NSR.equals(type) ? NSR_ : VNFR_;
        for (String oid : oids)
        {
            BeanEntity record = store.get(type, oid);
            if (record == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no " + store.types().typeLabel(type) + " " + oid });
                continue;
            }
            String name = value(record, "name");
            String code = record.getValue(prefix + "statusValue");
            int from = code != null && code.matches("\\d+") ? Integer.parseInt(code) : 0;
            if (event != null && !allows(type, from, event))
            {
                messages.add(new Object[] { StandInJobs.ERROR, name + ": " + statusText(type, from) + " allows no "
                    + event.name().toLowerCase().replace('_', ' ') });
            }
            else if (to == -2)
            {
                store.delete(type, oid);
                messages.add(info("Deleted " + store.types().typeLabel(type) + " " + name));
            }
            else if (to == -1)
            {
                messages.add(info(name + ": " + event.name().toLowerCase().replace('_', ' ') + " done, status "
                    + statusText(type, from) + "; the stand-in commands no VIM"));
            }
            else
            {
                BeanEntity change = new BeanEntity();
                change.setEntityType(type);
                change.setEntityID(oid);
                put(change, prefix + "status", statusText(type, to));
                put(change, prefix + "statusValue", String.valueOf(to));
                store.save(change);
                messages.add(info(name + ": status " + statusText(type, from) + " -> " + statusText(type, to)));
            }
        }
    }

    private static boolean allows(String type, int code, LifecycleEventType event)
    {
        try
        {
            return NSR.equals(type) ? NetworkServiceStatus.getValidOperations(NetworkServiceStatus.resolve(code)).contains(event)
                : VnfStatus.getValidOperations(VnfStatus.resolve(code)).contains(event);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /**
     * The status code as text, e.g. "Not instantiated".
     */
    private static String statusText(String type, int code)
    {
        String n;
        try
        {
            n = NSR.equals(type) ? NetworkServiceStatus.resolve(code).name() : VnfStatus.resolve(code).name();
        }
        catch (IllegalArgumentException e)
        {
            return "Unknown (" + code + ")";
        }
        return n.charAt(0) + n.substring(1).toLowerCase().replace('_', ' ');
    }

    /**
     * A new version of each VNF descriptor: a copy with a new uuid and the version one level down.
     */
    private void branch(List<String> oids, List<Object[]> messages)
    {
        for (String oid : oids)
        {
            BeanEntity d = store.get(VNFD, oid);
            if (d == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no VNF descriptor " + oid });
                continue;
            }
            BeanEntity copy = new BeanEntity();
            copy.setEntityType(VNFD);
            copy.setDomainId(d.getDomainId());
            for (BeanAttribute a : d.getAttributes().values())
            {
                if (store.types().dataType(VNFD, a.getName()) != null)
                    copy.getAttributes().put(a.getName(), a);
            }
            String version = value(d, "version");
            String branched = (version != null && version.length() > 0 ? version : "1") + ".1";
            String prefix = "com.obviro.nfv.descriptor.inventory.VnfDescriptorBean_";
            put(copy, prefix + "version", branched);
            put(copy, prefix + "uuid", UUID.randomUUID().toString());
            store.save(copy);
            messages.add(info("Branched VNF descriptor " + value(d, "name") + " " + nonNull(version) + " as version "
                + branched));
        }
    }

    /**
     * Deletes the licence descriptors that no licence record uses.
     */
    private void deleteLicenseDescriptors(List<String> oids, List<Object[]> messages)
    {
        for (String oid : oids)
        {
            BeanEntity d = store.get(LICENSE_D, oid);
            if (d == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no license descriptor " + oid });
                continue;
            }
            int used = 0;
            for (BeanEntity r : store.list("NFV-LicenseRecord"))
                used += oid.equals(value(r, "descriptorOid")) ? 1 : 0;
            if (used > 0)
                messages.add(new Object[] { StandInJobs.ERROR, value(d, "name") + ": kept, " + used
                    + " license record(s) use it" });
            else
            {
                store.delete(LICENSE_D, oid);
                messages.add(info("Deleted license descriptor " + value(d, "name")));
            }
        }
    }

    /**
     * The input of link discovery: its scope, the kinds of link and whether data is collected (the
     * flags, which a form of the input edits).
     */
    private static BeanObject linkInput()
    {
        Map<String, IAttribute> attributes = new LinkedHashMap<String, IAttribute>();
        attributes.put(L + "EntityType", new Attribute(L + "EntityType", DataType.STRING));
        attributes.put(L + "DiscoveryOption", new Attribute(L + "DiscoveryOption", DataType.INT));
        attributes.put(L + "EntityList", new Attribute(L + "EntityList", null));
        attributes.get(L + "EntityList").setValue(new ArrayList<String>());
        List<String> flags = new ArrayList<String>(Arrays.asList("CreateL2Links", "CollectL2Data", "CreateL3Links",
            "CollectL3Data", "ArchiveDataNow"));
        flags.addAll(Arrays.asList(LINK_KINDS));
        List<String> editable = new ArrayList<String>();
        for (String flag : flags)
        {
            Attribute a = new Attribute(L + flag, DataType.BOOL);
            a.setValue(Boolean.FALSE);
            a.setDisplayName(StandInEntityTypes.label(a.getName()));
            attributes.put(a.getName(), a);
            editable.add(a.getName());
        }
        BeanObject model = new BeanObject();
        model.setEntityType(StandInAdaptiveCLIService.TASK_DEF);
        model.setAttributes(attributes);
        model.setEditAttributeNames(editable);
        return model;
    }

    /**
     * Reports the scope (each target, else the domain) and kinds asked for; the stand-in asks no
     * device, so no link is found.
     */
    private void discoverLinks(LoadedTaskParams task, List<String> oids, List<Object[]> messages)
    {
        BeanObject in = task != null && task.getModel() != null ? task.getModel() : linkInput();
        List<String> kinds = new ArrayList<String>();
        for (String kind : LINK_KINDS)
        {
            if ("true".equalsIgnoreCase(in.getValue(L + kind)))
                kinds.add(kind.substring(0, kind.length() - "Links".length()));
        }
        String found = (kinds.isEmpty() ? ", no kind of link chosen" : ", kinds " + kinds)
            + ": no link found, the stand-in asks no device";
        if (oids.isEmpty())
            messages.add(info("Link discovery over " + store.list("Equipment").size() + " device(s) of the domain" + found));
        for (String oid : oids)
        {
            BeanEntity e = store.get(oid);
            messages.add(e == null ? new Object[] { StandInJobs.ERROR, "There is no " + oid }
                : info("Link discovery over " + store.types().typeLabel(e.getEntityType()) + " " + value(e, "name") + found));
        }
    }

    private void discoverDescriptors(List<String> oids, List<Object[]> messages)
    {
        for (String oid : oids)
        {
            BeanEntity vim = store.get(VIM, oid);
            messages.add(vim == null ? new Object[] { StandInJobs.ERROR, "There is no VIM " + oid }
                : info("VIM " + value(vim, "name") + ": no descriptor found beyond the " + (store.list(NSD).size()
                    + store.list(VNFD).size()) + " held; the stand-in asks no VIM"));
        }
    }

    private void resync(List<String> oids, List<Object[]> messages)
    {
        for (String oid : oids)
        {
            BeanEntity vim = store.get(VIM, oid);
            messages.add(vim == null ? new Object[] { StandInJobs.ERROR, "There is no VIM " + oid }
                : info("VIM " + value(vim, "name") + ": " + ofVim("NFV-Hypervisor", oid).size() + " hypervisor(s), "
                    + ofVim("NFV-VDUReservation", oid).size() + " reservation(s) held; nothing changed"));
        }
    }

    /**
     * Deletes the VIMs (with their hypervisors and reservations) or SDN controllers.
     */
    private void delete(String type, List<String> oids, List<Object[]> messages)
    {
        for (String oid : oids)
        {
            BeanEntity e = store.get(type, oid);
            if (e == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no " + store.types().typeLabel(type) + " " + oid });
                continue;
            }
            int parts = 0;
            if (VIM.equals(type))
            {
                for (BeanEntity part : ofVim("NFV-Hypervisor", oid))
                    parts += store.delete(part.getEntityType(), part.getEntityID()) ? 1 : 0;
                for (BeanEntity part : ofVim("NFV-VDUReservation", oid))
                    parts += store.delete(part.getEntityType(), part.getEntityID()) ? 1 : 0;
                for (BeanEntity part : ofVim(VIM_IMAGE, oid))
                    parts += store.delete(part.getEntityType(), part.getEntityID()) ? 1 : 0;
            }
            store.delete(type, oid);
            messages.add(info("Deleted " + store.types().typeLabel(type) + " " + value(e, "name")
                + (parts > 0 ? " and " + parts + " item(s) of it" : "")));
        }
    }

    /**
     * Software images: deploying makes a VIM image of each on every VIM held, undeploying removes
     * them, managing reports them; a download fetches nothing here.
     */
    private void software(String id, List<String> oids, List<Object[]> messages)
    {
        for (String oid : oids)
        {
            BeanEntity image = store.get(IMAGE, oid);
            if (image == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no software image " + oid });
                continue;
            }
            String name = value(image, "name");
            List<BeanEntity> deployed = new ArrayList<BeanEntity>();
            for (BeanEntity v : store.list(VIM_IMAGE))
            {
                if (oid.equals(v.getValue(VIM_IMAGE + "_imageID")))
                    deployed.add(v);
            }
            if (id.contains("UNDEPLOY"))
            {
                for (BeanEntity v : deployed)
                    store.delete(VIM_IMAGE, v.getEntityID());
                messages.add(info(name + ": undeployed from " + deployed.size() + " VIM(s)"));
            }
            else if (id.contains("DEPLOY"))
            {
                int made = 0;
                for (BeanEntity vim : store.list(VIM))
                {
                    if (has(deployed, vim.getEntityID()))
                        continue;
                    BeanEntity v = new BeanEntity();
                    v.setEntityType(VIM_IMAGE);
                    v.setDomainId(image.getDomainId());
                    put(v, VIM_IMAGE + "_name", name);
                    put(v, VIM_IMAGE + "_imageID", oid);
                    put(v, VIM_IMAGE + "_status", "Deployed");
                    put(v, VIM_IMAGE + "_description", "On VIM " + value(vim, "name"));
                    put(v, "vimOid", vim.getEntityID());
                    store.save(v);
                    made++;
                }
                messages.add(info(name + ": deployed to " + made + " VIM(s), " + deployed.size() + " already held it"));
            }
            else if (id.contains("MANAGE"))
                messages.add(info(name + ": managed, deployed on " + deployed.size() + " VIM(s)"));
            else
                messages.add(new Object[] { StandInJobs.WARNING, name + " " + nonNull(value(image, "version"))
                    + ": not downloaded, the stand-in fetches no file" });
        }
    }

    private boolean has(List<BeanEntity> vimImages, String vimOid)
    {
        for (BeanEntity v : vimImages)
        {
            if (vimOid.equals(v.getValue("vimOid")))
                return true;
        }
        return false;
    }

    private List<BeanEntity> ofVim(String type, String vimOid)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        for (BeanEntity e : store.list(type))
        {
            if (vimOid.equals(value(e, "vimOid")))
                list.add(e);
        }
        return list;
    }

    /**
     * The value of the entity's attribute whose last part (after '_') is the name, ignoring case.
     */
    private static String value(BeanEntity e, String name)
    {
        for (BeanAttribute a : e.getAttributes().values())
        {
            String n = a.getName();
            if (n != null && n.substring(n.lastIndexOf('_') + 1).equalsIgnoreCase(name))
                return e.getValue(n);
        }
        return null;
    }

    private static String nonNull(String s)
    {
        return s != null ? s : "";
    }

    private static Object[] info(String text)
    {
        return new Object[] { StandInJobs.INFO, text };
    }

    private static void put(BeanEntity e, String name, String value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, DataType.STRING, value));
    }

    public Map<String, ActionExecResult> getExecutionResults(String jobId)
    {
        synchronized (results)
        {
            if (results.containsKey(jobId))
                return results.get(jobId);
        }
        return others.getExecutionResults(jobId);
    }

    public LoadedTaskParams getTaskInputParams(String taskOid)
    {
        return others.getTaskInputParams(taskOid);
    }

    public LoadedTaskParams preview(String targetType, LoadedTaskParams task, String taskDefOid, List<String> targetOids)
    {
        if (id(taskDefOid) == null)
            return others.preview(targetType, task, taskDefOid, targetOids);
        LoadedTaskParams p = loaded(targetType, taskDefOid, targetOids);
        p.setError(NVSError.create(NVSErrorType.TASK, "The NFV actions have no preview"));
        return p;
    }

    public LoadedTaskParams advancedPreview(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, String jobId)
    {
        return others.advancedPreview(targetType, task, taskDefOid, targetOids, jobId);
    }

    public LoadedTaskParams saveTaskCollection(LoadedTaskParams task, ScheduleData schedule)
    {
        return others.saveTaskCollection(task, schedule);
    }

    public LoadedTaskParams saveTasksWithInput(String targetType, LoadedTaskParams task, String taskDefOid,
        List<String> targetOids, ScheduleData schedule)
    {
        return others.saveTasksWithInput(targetType, task, taskDefOid, targetOids, schedule);
    }

    public void removeSchedule(String taskOid)
    {
        others.removeSchedule(taskOid);
    }

    public String getDescription(String actionName, List<String> targetOids)
    {
        return others.getDescription(actionName, targetOids);
    }

    public List<ActionGroupExecutionResult> getActionGroupExecutionResults(String jobId)
    {
        return others.getActionGroupExecutionResults(jobId);
    }
}
