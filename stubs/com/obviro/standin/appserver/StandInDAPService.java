// Stand-in for the application server's data aging service (IDAPService): aging policies and archive repositories kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.dap.IDAPService;
import com.obviro.nvsi.inventory.dap.model.DAP;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.nvsi.inventory.dap.model.type.AdaptiveCLIDAP;
import com.obviro.nvsi.inventory.dap.model.type.AlarmDAP;
import com.obviro.nvsi.inventory.dap.model.type.AuditTrailDAP;
import com.obviro.nvsi.inventory.dap.model.type.ConfigFileDAP;
import com.obviro.nvsi.inventory.dap.model.type.DiscoveryDefDAP;
import com.obviro.nvsi.inventory.dap.model.type.EventHistoryDAP;
import com.obviro.nvsi.inventory.dap.model.type.InventoryChangeDAP;
import com.obviro.nvsi.inventory.dap.model.type.JobStatusDAP;
import com.obviro.nvsi.inventory.dap.model.type.PrinterDAP;
import com.obviro.nvsi.inventory.dap.model.type.RTCPSessionDAP;
import com.obviro.nvsi.inventory.dap.model.type.ReportsDAP;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.dap.dto.DAPTimeToKeepData;
import com.obviro.redcell.interfaces.dap.dto.IDAPParams;
import com.obviro.redcell.interfaces.repo.dto.RepositoryData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The policies and repositories saved here. A new policy of a type starts with the parameters of
 * that type as their class makes them. The stand-in keeps no record dates, so running a policy
 * ages nothing: its job reports how many records of the policy's data the store holds. A
 * repository is online when its path is a directory of this machine.
 */
public class StandInDAPService implements IDAPService
{
    /** The schedule type whose schedules run aging policies. */
    static final String SCHEDULE_TYPE = "Redcell-RC:DAP";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final Map<String, DAP> policies = new LinkedHashMap<String, DAP>();
    private final Map<Long, RepositoryData> repositories = new LinkedHashMap<Long, RepositoryData>();
    private long nextId = 1;

    StandInDAPService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public List<DAPType> getSupportedDAPTypes()
    {
        return new ArrayList<DAPType>(Arrays.asList(DAPType.values()));
    }

    public synchronized SimpleModelParams<DAP> getAllAgingPolicies()
    {
        return getAgingPoliciesForType(null);
    }

    public synchronized SimpleModelParams<DAP> getAgingPoliciesForType(DAPType type)
    {
        List<DAP> list = new ArrayList<DAP>();
        for (DAP d : policies.values())
        {
            if (type == null || d.getType() == type)
                list.add(StandInDiscoveryService.copy(d));
        }
        return new SimpleModelParams<DAP>(list);
    }

    public SimpleModelParams<DAP> createAgingPolicy(DAPType type)
    {
        List<DAP> list = new ArrayList<DAP>();
        if (type == null)
        {
            SimpleModelParams<DAP> p = new SimpleModelParams<DAP>(list);
            p.setError(NVSError.create(NVSErrorType.CREATE_FAILED, "No aging policy type was given"));
            return p;
        }
        DAP d = new DAP(type, params(type));
        d.setArchiveLocation(firstRepository());
        list.add(d);
        return new SimpleModelParams<DAP>(list);
    }

    private static IDAPParams params(DAPType type)
    {
        switch (type)
        {
        case ADAPTIVE_CLI:
            return new AdaptiveCLIDAP();
        case ALARM:
            return new AlarmDAP();
        case AUDIT_TRAIL:
            return new AuditTrailDAP();
        case CONFIG_FILE:
            return new ConfigFileDAP();
        case DISCOVERY_DEF_DATA:
            return new DiscoveryDefDAP();
        case EVENT_HISTORY:
            return new EventHistoryDAP();
        case HISTORICAL_REPORTS:
            return new ReportsDAP();
        case JOB_STATUS:
            return new JobStatusDAP();
        case PRINTER_DATA:
            return new PrinterDAP();
        case RTCP_SESSION:
            return new RTCPSessionDAP();
        case USER_SIGNON:
            return new DAPTimeToKeepData();
        case INVENTORY_CHANGE:
        case INVENTORY_CONFIG:
        default:
            return new InventoryChangeDAP();
        }
    }

    private synchronized String firstRepository()
    {
        return repositories.isEmpty() ? null : repositories.values().iterator().next().getName();
    }

    /**
     * Deletes the deleted policies and saves the new and modified ones: each needs a name no other
     * policy has.
     */
    public synchronized SimpleModelParams<DAP> saveAgingPolicies(List<DAP> given)
    {
        List<DAP> saved = new ArrayList<DAP>();
        SimpleModelParams<DAP> p = new SimpleModelParams<DAP>(saved);
        for (DAP d : given != null ? given : new ArrayList<DAP>())
        {
            if (d.isDeleted())
            {
                if (d.getOid() != null)
                    policies.remove(d.getOid());
                continue;
            }
            if (d.getName() == null || d.getName().trim().length() == 0)
            {
                p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "An aging policy needs a name"));
                continue;
            }
            if (isAgingPolicyIdInUse(d.isNew(), d.getName(), d.getOid()))
            {
                p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The aging policy name " + d.getName() + " is taken"));
                continue;
            }
            if (d.isNew())
                d.setOid("DAP::" + nextId++);
            else if (!policies.containsKey(d.getOid()))
            {
                p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no aging policy " + d.getOid()));
                continue;
            }
            d.setName(d.getName().trim());
            d.setModified(false);
            policies.put(d.getOid(), StandInDiscoveryService.copy(d));
            saved.add(d);
        }
        return p;
    }

    public synchronized boolean isAgingPolicyIdInUse(boolean isNew, String name, String policyOid)
    {
        if (name == null)
            return false;
        for (DAP d : policies.values())
        {
            if ((isNew || !d.getOid().equals(policyOid)) && name.trim().equalsIgnoreCase(d.getName()))
                return true;
        }
        return false;
    }

    public ReturnParams executeAgingPolicy(DAP policy)
    {
        List<DAP> one = new ArrayList<DAP>();
        one.add(policy);
        return executeAgingPolicies(one);
    }

    /**
     * One job for the policies; its id is the token of the result.
     */
    public synchronized ReturnParams executeAgingPolicies(List<DAP> given)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        List<Object[]> messages = new ArrayList<Object[]>();
        for (DAP d : given != null ? given : new ArrayList<DAP>())
        {
            DAPType type = d.getType();
            int held = type != null && type.getEntityType() != null ? store.list(type.getEntityType()).size() : 0;
            messages.add(new Object[] { d.isEnabled() ? StandInJobs.INFO : StandInJobs.WARNING,
                d.getName() + " (" + (type != null ? type.getType() : "no type") + "): "
                    + (d.isEnabled() ? held + " record(s) held, none aged: the records carry no dates"
                        : "not run, the policy is disabled") });
        }
        if (messages.isEmpty())
        {
            messages.add(new Object[] { StandInJobs.ERROR, "No aging policy was given" });
        }
        p.setToken(jobs.job("Aging policies", messages));
        return p;
    }

    /**
     * The schedules of aging policies (of type {@value #SCHEDULE_TYPE}) the stand-in holds, by oid,
     * with their descriptions.
     */
    public Map<String, String> getAgingPolicySchedules()
    {
        String type = StandInScheduleService.OTHER_TYPES.get(SCHEDULE_TYPE);
        Map<String, String> found = new LinkedHashMap<String, String>();
        for (BeanEntity e : store.list(StandInScheduleService.SCHEDULE))
        {
            if (!type.equals(e.getValue(StandInScheduleService.S + "SchedType")))
                continue;
            String description = e.getValue(StandInScheduleService.S + "Description");
            found.put(e.getEntityID(), description != null && description.length() > 0 ? description : e.getEntityID());
        }
        return found;
    }

    public synchronized SimpleModelParams<RepositoryData> getRepositories()
    {
        List<RepositoryData> list = new ArrayList<RepositoryData>();
        for (RepositoryData r : repositories.values())
            list.add(online(StandInDiscoveryService.copy(r)));
        return new SimpleModelParams<RepositoryData>(list);
    }

    public SimpleModelParams<RepositoryData> createRepository()
    {
        List<RepositoryData> list = new ArrayList<RepositoryData>();
        list.add(new RepositoryData());
        return new SimpleModelParams<RepositoryData>(list);
    }

    /**
     * Saves the repositories: each needs a name no other has and a path; a new one (id 0) gets
     * its id.
     */
    public synchronized SimpleModelParams<RepositoryData> saveRepositories(List<RepositoryData> given)
    {
        List<RepositoryData> saved = new ArrayList<RepositoryData>();
        SimpleModelParams<RepositoryData> p = new SimpleModelParams<RepositoryData>(saved);
        for (RepositoryData r : given != null ? given : new ArrayList<RepositoryData>())
        {
            if (r.getName() == null || r.getName().trim().length() == 0 || r.getPath() == null || r.getPath().trim().length() == 0)
            {
                p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "A repository needs a name and a path"));
                continue;
            }
            if (isRepositoryIdInUse(r.getId() == 0, r.getName(), r.getId()))
            {
                p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "The repository name " + r.getName() + " is taken"));
                continue;
            }
            if (r.getId() == 0)
                r.setId(nextId++);
            if (r.isFailOver())
            {
                for (RepositoryData other : repositories.values())
                    other.setFailOver(false);
            }
            repositories.put(r.getId(), StandInDiscoveryService.copy(r));
            saved.add(online(r));
        }
        return p;
    }

    public synchronized ReturnParams deleteRepositories(List<RepositoryData> given)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (RepositoryData r : given != null ? given : new ArrayList<RepositoryData>())
        {
            if (repositories.remove(r.getId()) == null)
                p.getErrorMap().put(String.valueOf(r.getId()), NVSError.create(NVSErrorType.DELETE_FAILED, "There is no repository " + r.getName()));
        }
        return p;
    }

    public synchronized boolean isRepositoryIdInUse(boolean isNew, String name, long repositoryId)
    {
        if (name == null)
            return false;
        for (RepositoryData r : repositories.values())
        {
            if ((isNew || r.getId() != repositoryId) && name.trim().equalsIgnoreCase(r.getName()))
                return true;
        }
        return false;
    }

    private static RepositoryData online(RepositoryData r)
    {
        r.setOnline(r.getPath() != null && new File(r.getPath()).isDirectory());
        return r;
    }
}
