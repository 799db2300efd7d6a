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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.ISCTopics;
import com.obviro.nvsi.sc.model.PreviewPayload;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.error.NVSError;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.redcell.service.adaptive.api.model.DisplayValue;
import com.obviro.redcell.service.adaptive.api.model.ReviewStatus;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;
import com.obviro.redcell.service.adaptive.api.model.ServiceStatus;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.AttributeInfo;

/**
 * Services are SC_Service entities of {@link StandInInventory}, templates, policies and policy
 * templates those of their own types. A new one is made from a service definition the store holds
 * (SC-ServiceDefinition entities, which come in by import) or from a template, as an edit of the
 * inventory write service under the oid it gets at once; saving the edit stores it. The
 * definitions declare no memberships, so each service tree is its service alone. Checks and
 * deletes run as finished jobs; deploys reach no device and leave the services as they were, while
 * spoof deploys and cleans mark them deployed or not, and suspends, resumes and monitoring set
 * their operational and monitoring states. Work orders (SC-WorkOrder entities, made from imported
 * definitions) are submitted (making the service their work order definition names), deployed
 * (reaching no device) and deleted. The other methods are not served.
 */
public class StandInSCService implements ISCService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String TYPE = "SC_Service";

    static final String DEFINITION = "SC-ServiceDefinition";
    static final String TEMPLATE = "SCTemplate";
    static final String POLICY = "SCPolicy";
    static final String POLICY_TEMPLATE = "SCPolicyTemplate";
    static final String USER_DRAFT = "SC-AdaptiveService_UserDraft";
    static final String WORK_ORDER = "SC-WorkOrder";
    static final String WORK_ORDER_DEFINITION = "SC-WorkOrderDefinition";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInDSIWriteService write;
    private StandInSCServiceReview review;
    /** The states of the services spoofed deployed or cleaned, and when they were deployed. */
    private final Map<String, ServiceState> states = new HashMap<String, ServiceState>();
    private final Map<String, Date> deployed = new HashMap<String, Date>();

    StandInSCService(StandInInventory store, StandInJobs jobs, StandInDSIWriteService write)
    {
        this.store = store;
        this.jobs = jobs;
        this.write = write;
    }

    void setReview(StandInSCServiceReview review)
    {
        this.review = review;
    }

    /**
     * @return the service, template or policy of the oid (the store finds each kind as a service)
     * @throws NVServiceException when the store holds none
     */
    private BeanEntity service(String oid)
    {
        BeanEntity e = store.get(TYPE, oid);
        if (e == null)
            throw new NVServiceException("There is no service " + oid);
        return e;
    }

    /** The name attribute of a service type, or that of its attribute with the suffix. */
    private String attr(String type, String suffix)
    {
        String name = store.types().nameAttribute(type);
        return suffix == null ? name : name.substring(0, name.lastIndexOf('_') + 1) + suffix;
    }

    private ServiceTreeNode node(BeanEntity e)
    {
        String type = e.getEntityType();
        ServiceNode n = new ServiceNode();
        n.setOID(e.getEntityID());
        n.setName(e.getValue(attr(type, null)));
        n.setDefinitionOID(e.getValue(attr(type, "DefinitionOID")));
        BeanEntity def = n.getDefinitionOID() != null ? store.get(DEFINITION, n.getDefinitionOID()) : null;
        n.setServiceType(def != null ? def.getValue(DEFINITION + "_DisplayName") : store.types().typeLabel(type));
        ServiceState state = states.get(e.getEntityID());
        n.setState(TEMPLATE.equals(type) || POLICY_TEMPLATE.equals(type) ? ServiceState.TEMPLATE
            : state != null ? state : ServiceState.NOT_PROVISIONED);
        n.setLastDeployment(deployed.get(e.getEntityID()));
        n.setStatus("true".equals(e.getValue(USER_DRAFT)) ? ServiceStatus.USER_DRAFT : ServiceStatus.OK);
        n.setReviewStatus(review != null ? review.status(e.getEntityID()) : ReviewStatus.NOT_REQUIRED);
        n.setDeletable(true);
        // a service the store holds may be consumed by others, which the user adds and removes
        // (StandInSubscriberService)
        n.setConsumerEligible(TYPE.equals(type) && store.get(TYPE, e.getEntityID()) != null);
        n.setConsumerEditable(n.isConsumerEligible());
        n.setLastModified(store.changed(e.getEntityID()));
        return new ServiceTreeNode(n);
    }

    /**
     * A new service of the type, opened for editing under its new oid, with the definition and
     * name given and the values of the entity it is made from (when there is one).
     */
    private MemberDTO newMember(String type, String definitionOid, String name, BeanEntity from)
    {
        BeanEntity def = definitionOid != null ? store.get(DEFINITION, definitionOid) : null;
        if (def == null)
            throw new NVServiceException("There is no service definition " + definitionOid);
        BeanEntity values = new BeanEntity();
        values.setEntityType(type);
        values.setDomainId(StandInCall.domainId());
        if (from != null)
        {
            // the types name their attributes alike but for the prefix and the case
            String fromPrefix = attr(from.getEntityType(), "");
            String prefix = attr(type, "");
            for (BeanAttribute a : from.getAttributes().values())
            {
                String suffix = a.getName().substring(a.getName().startsWith(fromPrefix) ? fromPrefix.length() : 0);
                for (String attrName : store.types().attributeNames(type))
                {
                    if (attrName.equalsIgnoreCase(prefix + suffix) || attrName.equalsIgnoreCase(suffix))
                        values.getAttributes().put(attrName,
                            StandInInventory.attribute(attrName, store.types().dataType(type, attrName), a.getTypedValue()));
                }
            }
        }
        String nameAttr = attr(type, null);
        values.getAttributes().put(nameAttr, StandInInventory.attribute(nameAttr, DataType.STRING,
            name != null ? name : def.getValue(DEFINITION + "_DisplayName")));
        String defAttr = attr(type, "DefinitionOID");
        values.getAttributes().put(defAttr, StandInInventory.attribute(defAttr, DataType.STRING, definitionOid));
        technologyType(values, definitionOid);
        values.getAttributes().put(USER_DRAFT, StandInInventory.attribute(USER_DRAFT, DataType.BOOL, Boolean.FALSE));
        String oid = store.newOid(type);
        BeanObject model = write.createEntity(type, oid, values);
        values.setEntityID(oid);
        ServiceTreeNode node = node(values);
        node.setEditState(from != null && from.getEntityType().equals(type) ? ServiceTreeNode.EditState.COPY : ServiceTreeNode.EditState.NEW);
        return new MemberDTO(node, model);
    }

    /**
     * The technology type of a service or template, where its type refers to a definition by it,
     * is the definition it is of (the views find the services of a definition by it).
     */
    private void technologyType(BeanEntity values, String definitionOid)
    {
        String type = values.getEntityType();
        for (String attrName : store.types().attributeNames(type))
        {
            if (attrName.equalsIgnoreCase(attr(type, "TechnologyType")) && store.types().dataType(type, attrName) == DataType.OWOID)
                values.getAttributes().put(attrName, StandInInventory.attribute(attrName, DataType.OWOID, definitionOid));
        }
    }

    /**
     * Sets the status of each work order (when one is given) and tells what became of it; a
     * submitted order makes the service its work order definition names (once), and one whose
     * service cannot be made keeps its status.
     */
    private String workOrders(String description, List<String> workOrderOids, String status, String what)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : workOrderOids)
        {
            BeanEntity w = store.get(WORK_ORDER, oid);
            if (w == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no work order " + oid });
                continue;
            }
            Object[] made = status != null ? makeFromOrder(w) : null;
            if (made != null && made[0].equals(StandInJobs.ERROR))
            {
                messages.add(made);
                continue;
            }
            if (status != null)
                set(w, WORK_ORDER + "_Status", status);
            messages.add(new Object[] { status != null ? StandInJobs.INFO : StandInJobs.WARNING,
                "Work order " + w.getValue(WORK_ORDER + "_Name") + " " + what });
            if (made != null)
                messages.add(made);
        }
        return jobs.job(description, messages);
    }

    /**
     * Makes a service of the service definition (by its display name) that the order's work order
     * definition names, named as the order and kept as made from it; an order that made one
     * already makes no other.
     * 
     * @return the message that tells what was made, or null when nothing was to be made
     */
    private Object[] makeFromOrder(BeanEntity order)
    {
        String orderAttr = attr(TYPE, "WorkOrderOID");
        for (BeanEntity s : store.list(TYPE))
        {
            if (order.getEntityID().equals(s.getValue(orderAttr)))
                return null;
        }
        BeanEntity woDef = store.get(WORK_ORDER_DEFINITION, order.getValue(WORK_ORDER + "_WorkDefinitionOID"));
        String defName = woDef != null ? woDef.getValue(WORK_ORDER_DEFINITION + "_ServiceDefinition") : null;
        if (defName == null)
            return null;
        BeanEntity def = null;
        for (BeanEntity d : store.list(DEFINITION))
        {
            if (defName.equals(d.getValue(DEFINITION + "_DisplayName")))
                def = d;
        }
        if (def == null)
            return new Object[] { StandInJobs.ERROR, "Work order " + order.getValue(WORK_ORDER + "_Name")
                + " was not submitted: its work order definition names the service definition " + defName + ", which is not held" };
        BeanEntity s = new BeanEntity();
        s.setEntityType(TYPE);
        s.setDomainId(order.getDomainId());
        String nameAttr = attr(TYPE, null);
        s.getAttributes().put(nameAttr, StandInInventory.attribute(nameAttr, DataType.STRING, order.getValue(WORK_ORDER + "_Name")));
        String defAttr = attr(TYPE, "DefinitionOID");
        s.getAttributes().put(defAttr, StandInInventory.attribute(defAttr, DataType.STRING, def.getEntityID()));
        technologyType(s, def.getEntityID());
        s.getAttributes().put(USER_DRAFT, StandInInventory.attribute(USER_DRAFT, DataType.BOOL, Boolean.FALSE));
        s.getAttributes().put(orderAttr, StandInInventory.attribute(orderAttr, DataType.OWOID, order.getEntityID()));
        store.save(s);
        return new Object[] { StandInJobs.INFO, "Made service " + s.getValue(nameAttr) + " of " + defName };
    }

    /**
     * The stand-in commands no device: each service is reported as left as it was.
     */
    private String untouched(String description, List<String> serviceOids, String what)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : serviceOids)
        {
            BeanEntity e = store.get(TYPE, oid);
            messages.add(e == null ? new Object[] { StandInJobs.ERROR, "There is no service " + oid }
                : new Object[] { StandInJobs.WARNING, "Service " + e.getValue(attr(e.getEntityType(), null)) + " " + what
                    + ": this server commands no device" });
        }
        return jobs.job(description, messages);
    }

    /**
     * Sets the state of each service kept here, or the value of its attribute of the suffix.
     */
    private synchronized String mark(String description, List<String> serviceOids, ServiceState state, String suffix, String value,
        String what)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : serviceOids)
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no service " + oid });
                continue;
            }
            if (state != null)
            {
                states.put(oid, state);
                if (state == ServiceState.PROVISIONED)
                    deployed.put(oid, new Date());
            }
            else
                set(e, attr(e.getEntityType(), suffix), value);
            messages.add(new Object[] { StandInJobs.INFO, "Service " + e.getValue(attr(e.getEntityType(), null)) + " " + what });
        }
        return jobs.job(description, messages);
    }

    /** Stores the text value of the entity's attribute. */
    private void set(BeanEntity e, String attrName, String value)
    {
        BeanEntity changed = new BeanEntity();
        changed.setEntityType(e.getEntityType());
        changed.setEntityID(e.getEntityID());
        changed.getAttributes().put(attrName, StandInInventory.attribute(attrName, DataType.STRING, value));
        store.save(changed);
    }

    private MemberDTO fromService(String type, String fromOid, String name)
    {
        BeanEntity from = service(fromOid);
        return newMember(type, from.getValue(attr(from.getEntityType(), "DefinitionOID")), name, from);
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
            messages.add(new Object[] { StandInJobs.INFO, "Checked service " + s.getValue(attr(s.getEntityType(), null)) });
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
            if (s != null && store.delete(s.getEntityType(), oid))
                messages.add(new Object[] { StandInJobs.INFO, "Deleted service " + s.getValue(attr(s.getEntityType(), null)) });
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no service " + oid });
        }
        return jobs.job("Delete services", messages);
    }

    public ServiceTreeNode getServiceTree(String serviceOid)
    {
        return node(service(serviceOid));
    }

    public ServiceTreeNode getPreview(String serviceOid)
    {
        ServiceTreeNode node = node(service(serviceOid));
        // the preview of the tree (its service alone) follows as one complete message
        Map<String, String> previews = new HashMap<String, String>();
        previews.put(serviceOid, getPreviewText(serviceOid));
        StandInMessages.send(ISCTopics.PREVIEW_TOPIC, "Service preview", new PreviewPayload(previews));
        return node;
    }

    public List<ServiceMembershipNode> getMemberNodes(String definitionOid)
    {
        // the definitions declare no memberships
        return new ArrayList<ServiceMembershipNode>();
    }

    public List<ServiceMembershipNode> getMemberNodes(String serviceOid, String definitionOid)
    {
        service(serviceOid);
        return getMemberNodes(definitionOid);
    }

    public MemberDTO createFromDefinition(String definitionOid, boolean isTemplate)
    {
        return newMember(isTemplate ? TEMPLATE : TYPE, definitionOid, null, null);
    }

    public MemberDTO createFromTemplate(String templateOid, String name)
    {
        return fromService(TYPE, templateOid, name);
    }

    public MemberDTO copyToTemplate(String serviceOid, String name)
    {
        return fromService(TEMPLATE, serviceOid, name);
    }

    public MemberDTO createPolicyFromDefinition(String definitionOid, boolean isTemplate)
    {
        return newMember(isTemplate ? POLICY_TEMPLATE : POLICY, definitionOid, null, null);
    }

    public MemberDTO createPolicyFromTemplate(String templateOid, String name)
    {
        return fromService(POLICY, templateOid, name);
    }

    public MemberDTO inheritPolicyTemplate(String templateOid, String name)
    {
        return fromService(POLICY_TEMPLATE, templateOid, name);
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
        BeanEntity e = service(serviceOid);
        ServiceDetail detail = new ServiceDetail();
        for (AttributeInfo info : store.types().attributes(e.getEntityType()))
        {
            BeanAttribute held = e.getAttributes().get(info.getAttrName());
            if (held == null)
                continue;
            IAttribute value = StandInDSIWriteService.attribute(info.getAttrName(), info.getDataType(), info.getName(), false, null);
            value.setValue(value.valueOf(held.getTypedValue()));
            DisplayValue dv = new DisplayValue();
            dv.setLabel(info.getName());
            dv.setValue(value);
            dv.setKey(info.getAttrName().equals(attr(e.getEntityType(), null)));
            dv.setSummary(info.getDataType() == DataType.OWOID);
            detail.getAttributes().add(dv);
        }
        return detail;
    }

    public String getPreviewText(String oid)
    {
        StringBuilder text = new StringBuilder();
        for (DisplayValue dv : getServiceDetails(oid).getAttributes())
            text.append(dv.getLabel()).append(": ").append(dv.getValue().getValue() != null ? dv.getValue().getValue() : "").append('\n');
        return text.toString();
    }

    public List<String> getServiceDataAttributes(IEditKey key)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * Saving a service keeps no earlier data versions, so there are none.
     */
    public List<ServiceDataVersion> getDataVersions(IEditKey key)
    {
        return new ArrayList<ServiceDataVersion>();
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
        return untouched("Deploy services", serviceOids, "was not deployed");
    }

    public String unDeploy(List<String> serviceOids)
    {
        return untouched("Undeploy services", serviceOids, "was not undeployed");
    }

    public String reDeploy(List<String> serviceOids)
    {
        return untouched("Redeploy services", serviceOids, "was not redeployed");
    }

    public String spoofDeploy(List<String> serviceOids)
    {
        // marks the services deployed without touching a device
        return mark("Spoof deploy services", serviceOids, ServiceState.PROVISIONED, null, null, "marked deployed");
    }

    public String cleanService(List<String> serviceOids)
    {
        // marks the services not deployed without touching a device
        return mark("Clean services", serviceOids, ServiceState.NOT_PROVISIONED, null, null, "marked not deployed");
    }

    public String suspend(List<String> serviceOids)
    {
        return mark("Suspend services", serviceOids, null, "OperationalState", "Suspended", "suspended");
    }

    public String resume(List<String> serviceOids)
    {
        return mark("Resume services", serviceOids, null, "OperationalState", "Active", "resumed");
    }

    public String startMonitoring(List<String> serviceOids)
    {
        return mark("Start monitoring services", serviceOids, null, "MonitoringStatus", "Active", "monitored");
    }

    public String stopMonitoring(List<String> serviceOids)
    {
        return mark("Stop monitoring services", serviceOids, null, "MonitoringStatus", "Inactive", "no longer monitored");
    }

    public String renameService(String serviceOid, String name)
    {
        BeanEntity e = service(serviceOid);
        String nameAttr = attr(e.getEntityType(), null);
        set(e, nameAttr, name);
        List<Object[]> messages = new ArrayList<Object[]>();
        messages.add(new Object[] { StandInJobs.INFO, "Renamed service " + e.getValue(nameAttr) + " to " + name });
        return jobs.job("Rename service", messages);
    }

    public ReturnParams assignCustomerToServices(String customerOid, List<String> serviceOids)
    {
        // the services name their customer by its customer id
        ReturnParams result = new ReturnParams();
        BeanEntity customer = customerOid != null ? store.get("SC-Customer", customerOid) : null;
        if (customer == null)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no customer " + customerOid));
            return result;
        }
        String id = customer.getValue("SC-Customer_CustomerID") != null ? customer.getValue("SC-Customer_CustomerID")
            : customer.getValue("SC-Customer_Name");
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : serviceOids)
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e == null)
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no service " + oid });
                continue;
            }
            set(e, attr(e.getEntityType(), "CustomerID"), id);
            messages.add(new Object[] { StandInJobs.INFO, "Service " + e.getValue(attr(e.getEntityType(), null))
                + " assigned to customer " + customer.getValue("SC-Customer_Name") });
        }
        result.setToken(jobs.action("Assign a customer to services", messages));
        return result;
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
        return workOrders("Submit work orders", workOrderOids, "Submitted", "submitted");
    }

    public String deployWorkOrders(List<String> workOrderOids)
    {
        return workOrders("Deploy work orders", workOrderOids, null, "was not deployed: this server commands no device");
    }

    public String undeployWorkOrders(List<String> workOrderOids)
    {
        return workOrders("Undeploy work orders", workOrderOids, null, "was not undeployed: this server commands no device");
    }

    public String deleteWorkOrders(List<String> workOrderOids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : workOrderOids)
        {
            BeanEntity w = store.get(WORK_ORDER, oid);
            if (w != null && store.delete(WORK_ORDER, oid))
                messages.add(new Object[] { StandInJobs.INFO, "Deleted work order " + w.getValue(WORK_ORDER + "_Name") });
            else
                messages.add(new Object[] { StandInJobs.ERROR, "There is no work order " + oid });
        }
        return jobs.job("Delete work orders", messages);
    }

}
