// Stand-in for the application server's service discovery service (ISvcDiscService): discovery groups kept as SC-ServiceDiscoveryGroup entities, runs answered from the store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.sc.model.DiscoveryHierarchyNode;
import com.obviro.nvsi.sc.model.DiscoveryTarget;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A discovery group is an SC-ServiceDiscoveryGroup entity of {@link StandInInventory}; what was
 * saved of it is kept beside it. The services a group can discover are those of the service
 * definitions the store holds (the stand-in is given none), and a run reads no device: it is a
 * finished job that reports, target by target, that no service was found. A group's schedule is
 * kept by {@link StandInScheduleService}.
 */
public class StandInSvcDiscService implements ISvcDiscService
{
    static final String TYPE = "SC-ServiceDiscoveryGroup";
    static final String P = "SC-ServiceDiscoveryGroup_";
    static final String DEFINITION = StandInSCService.DEFINITION;

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInScheduleService schedules;
    private final Map<String, ServiceDiscoveryData> groups = new HashMap<String, ServiceDiscoveryData>();
    private final Map<String, String> scheduleOf = new HashMap<String, String>();

    StandInSvcDiscService(StandInInventory store, StandInJobs jobs, StandInScheduleService schedules)
    {
        this.store = store;
        this.jobs = jobs;
        this.schedules = schedules;
    }

    public SimpleModelParams<ServiceDiscoveryData> createDiscoveryGroup()
    {
        ServiceDiscoveryData group = new ServiceDiscoveryData();
        group.setSelectedTaskOids(new ArrayList<String>());
        group.setTargets(new ArrayList<DiscoveryTarget>());
        return one(group);
    }

    public synchronized SimpleModelParams<ServiceDiscoveryData> getDiscoveryGroup(String groupOid)
    {
        ServiceDiscoveryData group = groupOid != null ? groups.get(groupOid) : null;
        return group != null ? one(group) : StandInSvcDiscService.<ServiceDiscoveryData>noGroup(groupOid);
    }

    public synchronized ModificationParams saveDiscoveryGroup(ServiceDiscoveryData group)
    {
        ModificationParams result = new ModificationParams();
        String error = null;
        if (group == null || group.getDescription() == null || group.getDescription().trim().length() == 0)
            error = "A discovery group needs a description";
        else if (group.getServiceDefinitionId() == null || store.get(DEFINITION, group.getServiceDefinitionId()) == null)
            error = "A discovery group needs a service definition";
        if (error != null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return result;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(group.getEntityId());
        e.setDomainId(StandInCall.domainId());
        put(e, "Description", DataType.STRING, group.getDescription());
        put(e, "ServiceDefOID", DataType.STRING, group.getServiceDefinitionId());
        group.setEntityId(store.save(e).getEntityID());
        groups.put(group.getEntityId(), group);
        result.setEntityId(group.getEntityId());
        return result;
    }

    /**
     * The token is the id of the finished job.
     */
    public synchronized ReturnParams executeDiscoveryGroup(String groupOid)
    {
        ReturnParams result = new ReturnParams();
        ServiceDiscoveryData group = groupOid != null ? groups.get(groupOid) : null;
        if (group == null)
        {
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no discovery group " + groupOid));
            return result;
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        List<DiscoveryTarget> targets = group.getTargets() != null ? group.getTargets() : new ArrayList<DiscoveryTarget>();
        if (targets.isEmpty())
            messages.add(new Object[] { StandInJobs.WARNING, "The group has no targets: 0 services found" });
        for (DiscoveryTarget t : targets)
        {
            BeanEntity e = store.get(t.getEntityId());
            String name = e != null ? e.getValue(store.types().nameAttribute(e.getEntityType())) : t.getEntityId();
            messages.add(new Object[] { StandInJobs.WARNING, "0 services found on " + name
                + ": this server reads no device configuration" });
        }
        group.setLastRunDate(new Date());
        result.setToken(jobs.finish("Service discovery " + group.getDescription(), messages));
        return result;
    }

    /**
     * The service definitions the store holds.
     */
    public List<String> getDiscServiceTypeOids()
    {
        List<String> oids = new ArrayList<String>();
        for (BeanEntity e : store.list(DEFINITION))
            oids.add(e.getEntityID());
        return oids;
    }

    /**
     * A definition's tree is its own node; the stand-in knows no member definitions or tasks.
     */
    public SimpleModelParams<DiscoveryHierarchyNode> getDiscoveryTreeNodes(String serviceDefinitionOid)
    {
        BeanEntity definition = store.get(DEFINITION, serviceDefinitionOid);
        if (definition == null)
        {
            SimpleModelParams<DiscoveryHierarchyNode> p = new SimpleModelParams<DiscoveryHierarchyNode>();
            p.setError(NVSError.create(NVSErrorType.BOM, "There is no service definition " + serviceDefinitionOid));
            return p;
        }
        return one(new DiscoveryHierarchyNode(definition.getValue(DEFINITION + "_DisplayName"), serviceDefinitionOid, null,
            true, true, 0));
    }

    public synchronized SimpleModelParams<DiscoveryHierarchyNode> getDiscoveryTreeNodesForGroup(String groupOid)
    {
        ServiceDiscoveryData group = groupOid != null ? groups.get(groupOid) : null;
        return group != null ? getDiscoveryTreeNodes(group.getServiceDefinitionId())
            : StandInSvcDiscService.<DiscoveryHierarchyNode>noGroup(groupOid);
    }

    public synchronized ScheduleData getScheduleForDiscoveryGroup(String groupOid)
    {
        String schedule = scheduleOf.get(groupOid);
        return schedule != null ? schedules.getScheduleData(schedule).getScheduleModel() : null;
    }

    public synchronized ModificationParams saveScheduleForDiscoveryGroup(String groupOid, ScheduleData schedule)
    {
        ModificationParams result = new ModificationParams();
        ServiceDiscoveryData group = groupOid != null ? groups.get(groupOid) : null;
        if (group == null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no discovery group " + groupOid));
            return result;
        }
        try
        {
            if (schedule.getDescription() == null)
                schedule.setDescription("Service discovery " + group.getDescription());
            String oid = schedules.save(null, schedule, groupOid);
            scheduleOf.put(groupOid, oid);
            BeanEntity change = new BeanEntity();
            change.setEntityType(TYPE);
            change.setEntityID(groupOid);
            put(change, "NextExecutionDate", DataType.DATETIME, StandInScheduleService.next(schedule, new Date()));
            store.save(change);
            result.setEntityId(oid);
        }
        catch (IllegalArgumentException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return result;
    }

    private static <T> SimpleModelParams<T> one(T model)
    {
        List<T> list = new ArrayList<T>();
        list.add(model);
        return new SimpleModelParams<T>(list);
    }

    private static <T> SimpleModelParams<T> noGroup(String groupOid)
    {
        SimpleModelParams<T> p = new SimpleModelParams<T>();
        p.setError(NVSError.create(NVSErrorType.BOM, "There is no discovery group " + groupOid));
        return p;
    }

    private static void put(BeanEntity e, String field, DataType type, Object value)
    {
        e.getAttributes().put(P + field, StandInInventory.attribute(P + field, type, value));
    }
}
