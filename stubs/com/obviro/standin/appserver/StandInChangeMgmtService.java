// Stand-in for the application server's change management service (IChangeMgmtService): compliance policies and groups kept as CMCompliancePolicy entities.
package com.obviro.standin.appserver;

import com.obviro.changemgmt.domain.vo.StatusCount;
import com.obviro.changemgmt.interfaces.dto.CompliancePolicyDTO;
import com.obviro.changemgmt.interfaces.dto.CompliancePolicyGroupDTO;
import com.obviro.changemgmt.interfaces.dto.PolicyCheckType;
import com.obviro.changemgmt.interfaces.dto.PolicyCriteriaDTO;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Policies and groups of policies are CMCompliancePolicy entities of {@link StandInInventory} (so
 * the DSI services list them), a group's oid beginning as the web tier tells groups apart; what
 * was saved of each is kept beside it. A group's targets are its own and those of its policies. A
 * compliance check reads no device configuration, so a run is a finished job that says so, and no
 * history is kept. A policy's schedule is kept by {@link StandInScheduleService}.
 */
public class StandInChangeMgmtService implements IChangeMgmtService
{
    static final String TYPE = "CMCompliancePolicy";
    static final String P = "CMCompliancePolicy_";
    static final String POLICY_OID = "com.obviro.redcell.changemgmt.CompliancePolicy";
    static final String GROUP_OID = "com.obviro.redcell.changemgmt.CompliancePolicyGroup";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInScheduleService schedules;
    private final Map<String, CompliancePolicyDTO> policies = new HashMap<String, CompliancePolicyDTO>();
    private final Map<String, CompliancePolicyGroupDTO> groups = new HashMap<String, CompliancePolicyGroupDTO>();
    /** The schedule (ScheduleMgr oid) of each policy or group. */
    private final Map<String, String> scheduleOf = new HashMap<String, String>();

    StandInChangeMgmtService(StandInInventory store, StandInJobs jobs, StandInScheduleService schedules)
    {
        this.store = store;
        this.jobs = jobs;
        this.schedules = schedules;
    }

    public SimpleModelParams<CompliancePolicyDTO> createCompliancePolicy()
    {
        CompliancePolicyDTO policy = new CompliancePolicyDTO();
        policy.setEnabled(true);
        // a new policy checks the latest backup until another type is chosen
        policy.setType(PolicyCheckType.BACKUP);
        policy.setCriteria(new PolicyCriteriaDTO());
        policy.setTargetOids(new ArrayList<String>());
        policy.setInheritedTargetOids(new ArrayList<String>());
        return one(policy);
    }

    public synchronized SimpleModelParams<CompliancePolicyDTO> getCompliancePolicy(String oid)
    {
        CompliancePolicyDTO policy = oid != null ? policies.get(oid) : null;
        if (policy == null)
            return missing("There is no compliance policy " + oid);
        policy.setInheritedTargetOids(inheritedTargets(oid));
        return one(policy);
    }

    public synchronized ReturnParams saveCompliancePolicy(CompliancePolicyDTO policy)
    {
        ReturnParams result = new ReturnParams();
        String error = check(policy != null ? policy.getName() : null, policy != null ? policy.getOid() : null);
        if (error == null && policy.getType() == null)
            error = "A compliance policy needs a type";
        if (error != null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return result;
        }
        BeanEntity e = entity(policy.getOid(), policy.getName(), policy.getDescription(), policy.isEnabled(), "Policy");
        put(e, "TargetCount", DataType.INT, orEmpty(policy.getTargetOids()).size());
        policy.setOid(store.save(e, POLICY_OID).getEntityID());
        policies.put(policy.getOid(), policy);
        result.setToken(policy.getOid());
        return result;
    }

    public SimpleModelParams<CompliancePolicyGroupDTO> createCompliancePolicyGroup()
    {
        CompliancePolicyGroupDTO group = new CompliancePolicyGroupDTO();
        group.setEnabled(true);
        group.setTargetOids(new ArrayList<String>());
        group.setProscanOids(new ArrayList<String>());
        return one(group);
    }

    public synchronized SimpleModelParams<CompliancePolicyGroupDTO> getCompliancePolicyGroup(String oid)
    {
        CompliancePolicyGroupDTO group = oid != null ? groups.get(oid) : null;
        return group != null ? one(group) : StandInChangeMgmtService.<CompliancePolicyGroupDTO>missing("There is no compliance policy group " + oid);
    }

    public synchronized ReturnParams saveCompliancePolicyGroup(CompliancePolicyGroupDTO group)
    {
        ReturnParams result = new ReturnParams();
        String error = check(group != null ? group.getName() : null, group != null ? group.getOid() : null);
        if (error != null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return result;
        }
        BeanEntity e = entity(group.getOid(), group.getName(), group.getDescription(), group.isEnabled(), "Group");
        put(e, "TargetCount", DataType.INT, targetsOf(group).size());
        group.setOid(store.save(e, GROUP_OID).getEntityID());
        groups.put(group.getOid(), group);
        result.setToken(group.getOid());
        return result;
    }

    /**
     * The entities the policy or group checks: a policy's own and inherited targets, a group's own
     * and its policies' targets; those the store no longer holds are left out.
     */
    public synchronized SimpleModelParams<BeanEntity> getCompliancePolicyTargets(String oid)
    {
        Collection<String> oids;
        if (groups.containsKey(oid))
            oids = targetsOf(groups.get(oid));
        else if (policies.containsKey(oid))
        {
            oids = new LinkedHashSet<String>(orEmpty(policies.get(oid).getTargetOids()));
            oids.addAll(inheritedTargets(oid));
        }
        else
            return missing("There is no compliance policy " + oid);
        List<BeanEntity> targets = new ArrayList<BeanEntity>();
        for (String target : oids)
        {
            BeanEntity t = store.get(target);
            if (t != null)
                targets.add(t);
        }
        return new SimpleModelParams<BeanEntity>(targets);
    }

    public synchronized void deleteCompliances(List<String> oids)
    {
        for (String oid : oids)
        {
            store.delete(TYPE, oid);
            policies.remove(oid);
            groups.remove(oid);
            String schedule = scheduleOf.remove(oid);
            if (schedule != null)
                schedules.deleteSchedule(java.util.Collections.singletonList(schedule));
            for (CompliancePolicyGroupDTO g : groups.values())
                orEmpty(g.getProscanOids()).remove(oid);
        }
    }

    /**
     * Updates the target counts of the policies and groups from the store.
     */
    public synchronized void refreshTargets(List<String> oids)
    {
        for (String oid : oids)
        {
            List<BeanEntity> targets = getCompliancePolicyTargets(oid).getModel();
            BeanEntity change = new BeanEntity();
            change.setEntityType(TYPE);
            change.setEntityID(oid);
            put(change, "TargetCount", DataType.INT, targets != null ? targets.size() : 0);
            if (store.get(TYPE, oid) != null)
                store.save(change);
        }
    }

    public String executeCompliance(String policyOid)
    {
        return run(policyOid);
    }

    public String executeComplianceGroup(String groupOid)
    {
        return run(groupOid);
    }

    /**
     * No check has run here, so there is no history to count.
     */
    public List<StatusCount> groupHistoryStatusByPolicies(List<String> policyOids)
    {
        return new ArrayList<StatusCount>();
    }

    public synchronized ScheduleData getScheduleForProfile(String profileOid)
    {
        String schedule = scheduleOf.get(profileOid);
        return schedule != null ? schedules.getScheduleData(schedule).getScheduleModel() : null;
    }

    public synchronized ModificationParams saveScheduleForProfile(String profileOid, ScheduleData schedule)
    {
        ModificationParams result = new ModificationParams();
        if (!policies.containsKey(profileOid) && !groups.containsKey(profileOid))
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no compliance policy " + profileOid));
            return result;
        }
        try
        {
            if (schedule.getDescription() == null)
                schedule.setDescription("Compliance check " + store.get(TYPE, profileOid).getValue(P + "Name"));
            // kept without a type: it is edited as a plain schedule
            String oid = schedules.save(null, schedule, profileOid);
            scheduleOf.put(profileOid, oid);
            BeanEntity change = new BeanEntity();
            change.setEntityType(TYPE);
            change.setEntityID(profileOid);
            put(change, "IsScheduled", DataType.BOOL, Boolean.TRUE);
            put(change, "NextExecutionDate", DataType.DATETIME, StandInScheduleService.next(schedule, new java.util.Date()));
            store.save(change);
            result.setEntityId(oid);
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    private synchronized String run(String oid)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        SimpleModelParams<BeanEntity> targets = getCompliancePolicyTargets(oid);
        BeanEntity profile = store.get(TYPE, oid);
        String name = profile != null ? profile.getValue(P + "Name") : oid;
        if (!targets.isSuccess())
            messages.add(new Object[] { StandInJobs.ERROR, targets.getResponse().getMessage() });
        else if (targets.getModel().isEmpty())
            messages.add(new Object[] { StandInJobs.ERROR, "Compliance policy " + name + " has no targets" });
        else
        {
            for (BeanEntity t : targets.getModel())
                messages.add(new Object[] { StandInJobs.WARNING, "Not checked: "
                    + t.getValue(store.types().nameAttribute(t.getEntityType()))
                    + ": this server reads no device configuration" });
        }
        return jobs.finish("Compliance check " + name, messages);
    }

    /**
     * @return what keeps a policy or group of the name from being saved, or null
     */
    private String check(String name, String oid)
    {
        if (name == null || name.trim().length() == 0)
            return "A compliance policy needs a name";
        for (BeanEntity e : store.list(TYPE))
        {
            if (name.equalsIgnoreCase(e.getValue(P + "Name")) && !e.getEntityID().equals(oid))
                return "The name " + name + " is in use";
        }
        return null;
    }

    private BeanEntity entity(String oid, String name, String description, boolean enabled, String type)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(oid);
        e.setDomainId(StandInCall.domainId());
        put(e, "Name", DataType.STRING, name);
        put(e, "Description", DataType.STRING, description);
        put(e, "Enabled", DataType.BOOL, enabled);
        put(e, "Type", DataType.STRING, type);
        put(e, "ProscanType", DataType.CODED_VALUE, type);
        if (oid == null)
        {
            put(e, "IsMonitored", DataType.BOOL, Boolean.FALSE);
            put(e, "IsScheduled", DataType.BOOL, Boolean.FALSE);
        }
        return e;
    }

    /**
     * The targets the policy gets from the groups it is in.
     */
    private List<String> inheritedTargets(String policyOid)
    {
        Set<String> inherited = new LinkedHashSet<String>();
        for (CompliancePolicyGroupDTO g : groups.values())
        {
            if (orEmpty(g.getProscanOids()).contains(policyOid))
                inherited.addAll(orEmpty(g.getTargetOids()));
        }
        return new ArrayList<String>(inherited);
    }

    private Set<String> targetsOf(CompliancePolicyGroupDTO group)
    {
        Set<String> targets = new LinkedHashSet<String>(orEmpty(group.getTargetOids()));
        for (String policy : orEmpty(group.getProscanOids()))
        {
            if (policies.containsKey(policy))
                targets.addAll(orEmpty(policies.get(policy).getTargetOids()));
        }
        return targets;
    }

    private static <T> List<T> orEmpty(List<T> list)
    {
        return list != null ? list : new ArrayList<T>();
    }

    private static <T> SimpleModelParams<T> one(T model)
    {
        List<T> list = new ArrayList<T>();
        list.add(model);
        return new SimpleModelParams<T>(list);
    }

    private static <T> SimpleModelParams<T> missing(String message)
    {
        SimpleModelParams<T> p = new SimpleModelParams<T>();
        p.setError(NVSError.create(NVSErrorType.BOM, message));
        return p;
    }

    private static void put(BeanEntity e, String field, DataType type, Object value)
    {
        e.getAttributes().put(P + field, StandInInventory.attribute(P + field, type, value));
    }
}
