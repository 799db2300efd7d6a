// Stand-in for the application server's service manager (ISCService): the checks and deletes of the SC_Service entities the store holds.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.nvsi.sc.model.ServiceData;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.service.adaptive.api.model.ServiceDataVersion;
import com.obviro.redcell.service.adaptive.api.model.ServiceDetail;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;
import com.obviro.transport.filter.Filter;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import com.obviro.nvsi.sc.ISCService;

/**
 * Services are SC_Service entities of {@link StandInInventory}. The stand-in holds no service
 * definitions, so it builds no service tree; it checks and deletes the services it holds, each
 * run a finished job. The other methods are not served.
 */
public class StandInSCService implements ISCService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String TYPE = "SC_Service";

    private final StandInInventory store;
    private final StandInJobs jobs;

    StandInSCService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    /**
     * Checks the services the store holds; without service definitions there is nothing to check
     * them against, so each is reported as checked.
     */
    public LoadedTaskParams checkServiceIntegrity()
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        List<BeanEntity> services = store.list(TYPE);
        for (BeanEntity s : services)
            messages.add(new Object[] { StandInJobs.INFO, "Checked service " + s.getValue("com.obviro.redcell.service.Service_Name") });
        messages.add(new Object[] { StandInJobs.INFO, services.size() + " service(s) checked" });
        LoadedTaskParams params = new LoadedTaskParams();
        params.setJobID(jobs.finish("Service integrity check", messages));
        params.setExecuted(true);
        return params;
    }

    /**
     * @return the id of the finished job that tells which services went
     */
    public String deleteService(List<String> serviceOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : serviceOids)
        {
            BeanEntity s = store.get(TYPE, oid);
            if (s != null && store.delete(TYPE, oid))
                messages.add(new Object[] { StandInJobs.INFO, "Deleted service " + s.getValue("com.obviro.redcell.service.Service_Name") });
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no service " + oid });
        }
        return jobs.action("Delete services", messages);
    }

    public ServiceTreeNode getServiceTree(String serviceOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ServiceTreeNode getPreview(String serviceOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<ServiceMembershipNode> getMemberNodes(String definitionOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<ServiceMembershipNode> getMemberNodes(String serviceOid, String definitionOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO createFromDefinition(String definitionOid, boolean isTemplate)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO createFromTemplate(String templateOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO copyToTemplate(String serviceOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO createPolicyFromDefinition(String definitionOid, boolean isTemplate)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO createPolicyFromTemplate(String templateOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO inheritPolicyTemplate(String templateOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO createMember(String serviceOid, String definitionOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public MemberDTO createMemberFromTemplate(String serviceOid, String definitionOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public void removeMember(String serviceOid, String memberOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ServiceData fetchMemberData(String serviceOid, String membershipName)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public void updateMemberOrdinal(String serviceOid, Map<String, Integer> ordinals)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public Filter fetchFilterForAdd(String serviceOid, String membershipName)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams addServicesToMember(String serviceOid, String membershipName, List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ServiceDetail getServiceDetails(String serviceOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String getPreviewText(String oid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<String> getServiceDataAttributes(IEditKey key)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<ServiceDataVersion> getDataVersions(IEditKey key)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ServiceDetail getVersionDetail(IEditKey key, String versionOid, String otherVersionOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public void removeVersionDetail(IEditKey key, String versionOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanObject setActiveVersion(BeanObject service, String versionOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String deploy(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String unDeploy(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String reDeploy(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String spoofDeploy(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String cleanService(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String suspend(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String resume(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String startMonitoring(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String stopMonitoring(List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String renameService(String serviceOid, String name)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams assignCustomerToServices(String customerOid, List<String> serviceOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BeanEntity getDiagnosticTask(String serviceOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public void submitAuditRecord(int code, String serviceOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String submitWorkOrders(List<String> workOrderOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String deployWorkOrders(List<String> workOrderOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String undeployWorkOrders(List<String> workOrderOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public String deleteWorkOrders(List<String> workOrderOids)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

}
