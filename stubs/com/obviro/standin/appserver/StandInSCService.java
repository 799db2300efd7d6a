// Stand-in for the application server's service manager (ISCService): the checks, deletes and members of the SC_Service entities the store holds.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.nvsi.sc.model.ServiceData;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.service.adaptive.api.model.ServiceDataVersion;
import com.obviro.redcell.service.adaptive.api.model.ServiceDefinitionProp;
import com.obviro.redcell.service.adaptive.api.model.ServiceDetail;
import com.obviro.redcell.service.adaptive.api.model.ServiceMemberProp;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.IEditKey;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterAttributeCriteria;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import java.util.List;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;

/**
 * Services are SC_Service entities of {@link StandInInventory}, templates, policies and policy
 * templates those of their own types. A new one is made from a service definition the store holds
 * (SC-ServiceDefinition entities, which come in by import) or from a template, as an edit of the
 * inventory write service under the oid it gets at once; saving the edit stores it. A definition
 * declares its memberships in its Memberships value ({@code <membership>: <member definition's
 * display name>}, separated by ";"); a service's tree holds a node for each of its memberships
 * that has members, over the members' trees. A member is a service made for the membership (New,
 * Copy), which goes when it is removed, or one added to it, which is only taken out; a service is
 * a member of one service at most. A filter of services that asks for their state finds the
 * templates too, as services in the Template state (Copy picks a member's template so). Checks and
 * deletes run as finished jobs; deploys reach no device and leave the services as they were, while
 * spoof deploys and cleans mark them deployed or not, and suspends, resumes and monitoring set
 * their operational and monitoring states. Work orders (SC-WorkOrder entities, made from imported
 * definitions) are submitted (making the service their work order definition names), deployed
 * (reaching no device) and deleted. Each save of a service
 * keeps its data as a data version, the active one (a save that changes nothing keeps none); making
 * another version active makes its data the service's. Policy templates are templates, whose
 * attributes their edit locks and whose later edits keep them locked. A service takes the
 * capabilities its definition declares; one whose definition supports diagnostics is diagnosed by
 * the built-in diagnostic action (which reaches no device), and a deploy past the error lines of a
 * preview is recorded in the audit trail. The other methods are not served.
 */
public class StandInSCService implements ISCService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    static final String TYPE = "SC_Service";
    /** The start of the names of the attributes of services. */
    static final String TYPE_PREFIX = "com.obviro.redcell.service.Service_";

    static final String DEFINITION = "SC-ServiceDefinition";
    static final String TEMPLATE = "SCTemplate";
    static final String POLICY = "SCPolicy";
    static final String POLICY_TEMPLATE = "SCPolicyTemplate";
    static final String USER_DRAFT = "SC-AdaptiveService_UserDraft";
    static final String WORK_ORDER = "SC-WorkOrder";
    static final String WORK_ORDER_DEFINITION = "SC-WorkOrderDefinition";
    static final String IS_TEMPLATE = "SC-AdaptiveService_IsTemplate";
    /** The oid prefix of the data versions. */
    private static final String VERSION = "SC-ServiceDataVersion";

    /** The data of a service as one save stored it. */
    private static final class Version
    {
        final String oid;
        final int number;
        final String action;
        final Date date;
        final BeanEntity data;

        Version(String oid, int number, String action, Date date, BeanEntity data)
        {
            this.oid = oid;
            this.number = number;
            this.action = action;
            this.date = date;
            this.data = data;
        }
    }

    /** What is kept of a service's saves: its data versions, the active one, its locked attributes. */
    private static final class Saves
    {
        final List<Version> versions = new ArrayList<Version>();
        int last;
        Version active;
        final Set<String> locked = new HashSet<String>();
    }
    static final String MEMBERSHIPS = DEFINITION + "_Memberships";
    /** The entity type of the rows that list the members of a membership (as its views read them). */
    static final String MEMBER_ROW = "SCMemberService";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInDSIWriteService write;
    private StandInSCServiceReview review;
    /** The states of the services spoofed deployed or cleaned, and when they were deployed. */
    private final Map<String, ServiceState> states = new HashMap<String, ServiceState>();
    private final Map<String, Date> deployed = new HashMap<String, Date>();
    /** The saves of each service, by its oid. */
    private final Map<String, Saves> saves = new HashMap<String, Saves>();
    /** The policy template each policy template inheriting one inherits, by its oid. */
    private final Map<String, String> inherits = new HashMap<String, String>();
    /** The members of each service (by its oid), by membership name, in their order. */
    private final Map<String, Map<String, List<String>>> members = new HashMap<String, Map<String, List<String>>>();
    /** The members made for their membership (New, Copy). */
    private final Set<String> madeAsMembers = new HashSet<String>();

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
        capabilities(values, def);
        technologyType(values, definitionOid);
        values.getAttributes().put(USER_DRAFT, StandInInventory.attribute(USER_DRAFT, DataType.BOOL, Boolean.FALSE));
        // a policy template is a template: its editor offers to lock its attributes
        if (POLICY_TEMPLATE.equals(type))
            values.getAttributes().put(IS_TEMPLATE, StandInInventory.attribute(IS_TEMPLATE, DataType.BOOL, Boolean.TRUE));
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
        BeanEntity def = definitionNamed(defName);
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
        capabilities(s, def);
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
        return tree(service(serviceOid));
    }

    /**
     * The node of the service, over a node for each of its memberships that has members, over the
     * members' trees.
     */
    private ServiceTreeNode tree(BeanEntity e)
    {
        ServiceTreeNode node = node(e);
        for (ServiceMembershipNode m : getMemberNodes(node.service().getDefinitionOID()))
        {
            ServiceTreeNode membership = new ServiceTreeNode(m);
            for (BeanEntity member : members(e.getEntityID(), m.getName()))
                membership.add(tree(member));
            if (membership.getChildCount() > 0)
                node.add(membership);
        }
        return node;
    }

    public ServiceTreeNode getPreview(String serviceOid)
    {
        ServiceTreeNode tree = getServiceTree(serviceOid);
        // the previews of the tree's services follow as one complete message
        Map<String, String> previews = new HashMap<String, String>();
        for (Enumeration<?> nodes = tree.preorderEnumeration(); nodes.hasMoreElements();)
        {
            ServiceTreeNode n = (ServiceTreeNode) nodes.nextElement();
            if (n.isServiceNode())
                previews.put(n.getId(), getPreviewText(n.getId()));
        }
        StandInMessages.send(ISCTopics.PREVIEW_TOPIC, "Service preview", new PreviewPayload(previews));
        return tree;
    }

    /**
     * The memberships the definition's Memberships value declares, as membership name to the
     * display name of the definition its members are of.
     * 
     * @throws IllegalArgumentException when a part is not {@code <membership>: <definition>} or
     *         names a membership twice
     */
    static Map<String, String> declaredMemberships(String declared)
    {
        Map<String, String> memberships = new LinkedHashMap<String, String>();
        for (String part : declared != null ? declared.split(";") : new String[0])
        {
            if (part.trim().length() == 0)
                continue;
            int colon = part.indexOf(':');
            String name = colon > 0 ? part.substring(0, colon).trim() : "";
            String definition = colon > 0 ? part.substring(colon + 1).trim() : "";
            if (name.length() == 0 || definition.length() == 0)
                throw new IllegalArgumentException("A membership is declared as <membership>: <member definition>, not as " + part.trim());
            if (memberships.put(name, definition) != null)
                throw new IllegalArgumentException("The membership " + name + " is declared twice");
        }
        return memberships;
    }

    /**
     * Checks the memberships that the service definitions among the entities declare: each takes
     * a definition among them or held.
     * 
     * @throws IllegalArgumentException for the first that does not
     */
    static void checkMemberships(List<BeanEntity> entities, StandInInventory store)
    {
        Set<String> names = new HashSet<String>();
        List<BeanEntity> definitions = new ArrayList<BeanEntity>(store.list(DEFINITION));
        for (BeanEntity e : entities)
        {
            if (DEFINITION.equals(e.getEntityType()))
                definitions.add(e);
        }
        for (BeanEntity d : definitions)
            names.add(d.getValue(DEFINITION + "_DisplayName"));
        for (BeanEntity d : entities)
        {
            if (!DEFINITION.equals(d.getEntityType()))
                continue;
            for (Map.Entry<String, String> m : declaredMemberships(d.getValue(MEMBERSHIPS)).entrySet())
            {
                if (!names.contains(m.getValue()))
                    throw new IllegalArgumentException("The membership " + m.getKey() + " of " + d.getValue(DEFINITION + "_DisplayName")
                        + " takes " + m.getValue() + ", which is no service definition");
            }
        }
    }

    /** The service definition the store holds under the display name, or null. */
    private BeanEntity definitionNamed(String displayName)
    {
        BeanEntity def = null;
        for (BeanEntity d : store.list(DEFINITION))
        {
            if (displayName.equals(d.getValue(DEFINITION + "_DisplayName")))
                def = d;
        }
        return def;
    }

    /**
     * The memberships the definition declares, in their order; each may have any number of
     * members, made or added by the user and put in order.
     */
    public List<ServiceMembershipNode> getMemberNodes(String definitionOid)
    {
        List<ServiceMembershipNode> nodes = new ArrayList<ServiceMembershipNode>();
        BeanEntity def = definitionOid != null ? store.get(DEFINITION, definitionOid) : null;
        if (def == null)
            return nodes;
        for (Map.Entry<String, String> m : declaredMemberships(def.getValue(MEMBERSHIPS)).entrySet())
        {
            BeanEntity memberDef = definitionNamed(m.getValue());
            if (memberDef == null)
                throw new NVServiceException("The membership " + m.getKey() + " of " + def.getValue(DEFINITION + "_DisplayName")
                    + " takes " + m.getValue() + ", which is no service definition");
            ServiceMembershipNode n = new ServiceMembershipNode();
            n.setOID(definitionOid + "/" + (nodes.size() + 1));
            n.setName(m.getKey());
            n.setUnlimited(true);
            n.setAssocDefinitionOID(memberDef.getEntityID());
            List<String> available = new ArrayList<String>();
            available.add(memberDef.getEntityID());
            n.setAvailableDefinitions(available);
            n.setProperties(ServiceMemberProp.ALLOW_REORDER.value());
            nodes.add(n);
        }
        return nodes;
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
        MemberDTO member = fromService(POLICY_TEMPLATE, templateOid, name);
        synchronized (saves)
        {
            inherits.put(member.model.getEntityID(), templateOid);
        }
        opened(member.model);
        return member;
    }

    /**
     * The service templates as services in the Template state, as a filter of services that asks
     * for their state finds them: each template's values under the service attributes of the same
     * names, its definition as its technology type. Other filters of services find none.
     */
    static List<BeanEntity> templatesAsServices(StandInInventory store, FilterCriteriaBase criteria)
    {
        List<BeanEntity> templates = new ArrayList<BeanEntity>();
        if (!asksFor(criteria, TYPE_PREFIX + "State"))
            return templates;
        for (BeanEntity t : store.list(TEMPLATE))
        {
            BeanEntity e = new BeanEntity();
            e.setEntityType(TYPE);
            e.setEntityID(t.getEntityID());
            e.setDomainId(t.getDomainId());
            for (BeanAttribute a : t.getAttributes().values())
            {
                String suffix = a.getName().substring(a.getName().lastIndexOf('_') + 1);
                for (String name : store.types().attributeNames(TYPE))
                {
                    if (name.equalsIgnoreCase(TYPE_PREFIX + suffix))
                        e.getAttributes().put(name, StandInInventory.attribute(name, store.types().dataType(TYPE, name), a.getTypedValue()));
                }
            }
            e.getAttributes().put(TYPE_PREFIX + "State", StandInInventory.attribute(TYPE_PREFIX + "State", DataType.STRING, "Template"));
            e.getAttributes().put(TYPE_PREFIX + "TechnologyType",
                StandInInventory.attribute(TYPE_PREFIX + "TechnologyType", DataType.STRING, e.getValue(TYPE_PREFIX + "DefinitionOID")));
            templates.add(e);
        }
        return templates;
    }

    /** Whether a criteria of the tree is on the attribute. */
    private static boolean asksFor(FilterCriteriaBase c, String attrName)
    {
        if (c instanceof FilterCriteriaGroup)
        {
            for (FilterCriteriaBase member : ((FilterCriteriaGroup) c).getCriteriaList())
            {
                if (asksFor(member, attrName))
                    return true;
            }
        }
        return c instanceof FilterAttributeCriteria && ((FilterAttributeCriteria) c).getAttribute() != null
            && attrName.equals(((FilterAttributeCriteria) c).getAttribute().getAttrName());
    }

    /**
     * The membership of the name that the definition of the service declares.
     * 
     * @throws NVServiceException when it declares none
     */
    private ServiceMembershipNode membership(String serviceOid, String name)
    {
        BeanEntity s = service(serviceOid);
        for (ServiceMembershipNode m : getMemberNodes(s.getValue(attr(s.getEntityType(), "DefinitionOID"))))
        {
            if (m.getName().equals(name))
                return m;
        }
        throw new NVServiceException("Service " + s.getValue(attr(s.getEntityType(), null)) + " has no membership " + name);
    }

    /**
     * The members of the service's membership that the store holds, in their order.
     */
    private synchronized List<BeanEntity> members(String serviceOid, String membership)
    {
        List<BeanEntity> held = new ArrayList<BeanEntity>();
        Map<String, List<String>> of = members.get(serviceOid);
        for (String oid : of != null && of.containsKey(membership) ? of.get(membership) : new ArrayList<String>())
        {
            BeanEntity e = store.get(TYPE, oid);
            if (e != null)
                held.add(e);
        }
        return held;
    }

    /**
     * @return the oid of the held service the member belongs to and the name of the membership, or
     *         null when it belongs to none
     */
    private synchronized String[] parentOf(String memberOid)
    {
        for (Map.Entry<String, Map<String, List<String>>> s : members.entrySet())
        {
            for (Map.Entry<String, List<String>> m : s.getValue().entrySet())
            {
                if (m.getValue().contains(memberOid) && store.get(TYPE, s.getKey()) != null)
                    return new String[] { s.getKey(), m.getKey() };
            }
        }
        return null;
    }

    /**
     * The services that cannot be added to a membership of the service: those that are members,
     * the service itself and the services it is a member of, up the tree.
     */
    private synchronized Set<String> taken(String serviceOid)
    {
        Set<String> taken = new HashSet<String>();
        for (String oid = serviceOid; oid != null && taken.add(oid);)
        {
            String[] parent = parentOf(oid);
            oid = parent != null ? parent[0] : null;
        }
        for (String oid : members.keySet())
        {
            if (store.get(TYPE, oid) != null)
            {
                for (List<String> oids : members.get(oid).values())
                    taken.addAll(oids);
            }
        }
        return taken;
    }

    /** Puts the service last among the members of the service's membership. */
    private synchronized void join(String serviceOid, String membership, String memberOid)
    {
        Map<String, List<String>> of = members.get(serviceOid);
        if (of == null)
            members.put(serviceOid, of = new HashMap<String, List<String>>());
        if (!of.containsKey(membership))
            of.put(membership, new ArrayList<String>());
        of.get(membership).add(memberOid);
    }

    /**
     * A new service of the membership's definition for the service's membership of the name; it is
     * a member once it is saved.
     */
    public synchronized MemberDTO createMember(String serviceOid, String definitionOid, String name)
    {
        ServiceMembershipNode m = membership(serviceOid, name);
        if (!m.getAvailableDefinitions().contains(definitionOid))
            throw new NVServiceException("The members of " + name + " are of another service definition");
        MemberDTO member = newMember(TYPE, definitionOid, null, null);
        join(serviceOid, name, member.node.getId());
        madeAsMembers.add(member.node.getId());
        return member;
    }

    /**
     * A new service for the service's membership of the name, with the values of the template (or
     * service) the tree's Copy picked; it is a member once it is saved.
     */
    public synchronized MemberDTO createMemberFromTemplate(String serviceOid, String templateOid, String name)
    {
        ServiceMembershipNode m = membership(serviceOid, name);
        BeanEntity from = service(templateOid);
        String definitionOid = from.getValue(attr(from.getEntityType(), "DefinitionOID"));
        if (!m.getAvailableDefinitions().contains(definitionOid))
            throw new NVServiceException("The members of " + name + " are of another service definition");
        MemberDTO member = newMember(TYPE, definitionOid, null, from);
        join(serviceOid, name, member.node.getId());
        madeAsMembers.add(member.node.getId());
        return member;
    }

    /**
     * Takes the member out of its membership; one made for it goes, with the members made for its
     * own memberships. The service tree names the member for the service too.
     */
    public synchronized void removeMember(String serviceOid, String memberOid)
    {
        String[] parent = parentOf(memberOid);
        if (parent == null || !(parent[0].equals(serviceOid) || memberOid.equals(serviceOid)))
            throw new NVServiceException("Service " + memberOid + " is no member of " + serviceOid);
        members.get(parent[0]).get(parent[1]).remove(memberOid);
        if (madeAsMembers.contains(memberOid))
            deleteMade(memberOid);
    }

    private void deleteMade(String oid)
    {
        madeAsMembers.remove(oid);
        BeanEntity e = store.get(TYPE, oid);
        if (e != null)
            store.delete(e.getEntityType(), oid);
        Map<String, List<String>> of = members.remove(oid);
        for (List<String> oids : of != null ? of.values() : new ArrayList<List<String>>())
        {
            for (String member : oids)
            {
                if (madeAsMembers.contains(member))
                    deleteMade(member);
            }
        }
    }

    /**
     * The members of the service's membership in their order, each a row of its ordinal (from 1),
     * name, service type and oid.
     */
    public ServiceData fetchMemberData(String serviceOid, String membershipName)
    {
        membership(serviceOid, membershipName);
        ServiceData data = new ServiceData();
        data.beanInfo = new BeanInfo();
        data.beanInfo.setEntityType(MEMBER_ROW);
        data.beanInfo.setName("Member Service");
        String[][] columns = { { "Ordinal", "Order" }, { "Name", "Name" }, { "ServiceType", "Service Type" },
            { "ServiceOID", "Service" } };
        data.attributes = new ArrayList<String>();
        for (String[] column : columns)
        {
            AttributeInfo info = new AttributeInfo(MEMBER_ROW + "_" + column[0]);
            info.setName(column[1]);
            info.setType("Ordinal".equals(column[0]) ? DataType.INT : DataType.STRING);
            data.beanInfo.getAttributes().put(info.getAttrName(), info);
            if (!"ServiceOID".equals(column[0]))
                data.attributes.add(info.getAttrName());
        }
        data.data = new ArrayList<BeanEntity>();
        for (BeanEntity member : members(serviceOid, membershipName))
        {
            ServiceNode n = node(member).getData();
            BeanEntity row = new BeanEntity();
            row.setEntityType(MEMBER_ROW);
            row.setEntityID(n.getOID());
            Object[] values = { data.data.size() + 1, n.getName(), n.getServiceType(), n.getOID() };
            for (int i = 0; i < columns.length; i++)
            {
                String name = MEMBER_ROW + "_" + columns[i][0];
                row.getAttributes().put(name, StandInInventory.attribute(name, i == 0 ? DataType.INT : DataType.STRING, values[i]));
            }
            data.data.add(row);
        }
        return data;
    }

    /**
     * Puts the members of the service in the order of the ordinals given them (those given none
     * last).
     */
    public synchronized void updateMemberOrdinal(String serviceOid, final Map<String, Integer> ordinals)
    {
        service(serviceOid);
        Map<String, List<String>> of = members.get(serviceOid);
        for (String oid : ordinals.keySet())
        {
            String[] parent = parentOf(oid);
            if (parent == null || !serviceOid.equals(parent[0]))
                throw new NVServiceException("Service " + oid + " is no member of " + serviceOid);
        }
        for (List<String> oids : of != null ? of.values() : new ArrayList<List<String>>())
        {
            Collections.sort(oids, new Comparator<String>()
            {
                public int compare(String a, String b)
                {
                    Integer x = ordinals.get(a);
                    Integer y = ordinals.get(b);
                    return (x != null ? x : Integer.MAX_VALUE) - (y != null ? y : Integer.MAX_VALUE);
                }
            });
        }
    }

    /**
     * The services of the membership's definition that can be added to it (neither members nor
     * the service or those above it), narrowed by name as the user chooses.
     */
    public Filter fetchFilterForAdd(String serviceOid, String membershipName)
    {
        ServiceMembershipNode m = membership(serviceOid, membershipName);
        FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
        FilterValueCriteria<String> definition = new FilterValueCriteria<String>(attr(TYPE, "DefinitionOID"), FilterOperator.EQUAL,
            m.getAssocDefinitionOID());
        definition.setProperty(FilterCriteriaProperty.HIDDEN);
        group.addFilter(definition);
        FilterSetCriteria<String> free = new FilterSetCriteria<String>(AttributeInfo.of(StandInFilters.OID_ATTRIBUTE),
            FilterOperator.NOT_IN, taken(serviceOid));
        free.setProperty(FilterCriteriaProperty.HIDDEN);
        group.addFilter(free);
        group.addFilter(new FilterValueCriteria<String>(attr(TYPE, null), FilterOperator.CONTAINS, ""));
        Filter f = new Filter(TYPE);
        f.setFilterCriteria(group);
        return f;
    }

    /**
     * Puts the services last among the members of the service's membership; none is added when
     * one cannot be.
     */
    public synchronized ReturnParams addServicesToMember(String serviceOid, String membershipName, List<String> serviceOids)
    {
        ReturnParams result = new ReturnParams();
        ServiceMembershipNode m;
        try
        {
            m = membership(serviceOid, membershipName);
        }
        catch (NVServiceException x)
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
            return result;
        }
        Set<String> taken = taken(serviceOid);
        for (String oid : serviceOids)
        {
            BeanEntity s = store.get(TYPE, oid);
            String name = s != null ? s.getValue(attr(s.getEntityType(), null)) : oid;
            String fault = s == null ? "There is no service " + oid
                : !m.getAssocDefinitionOID().equals(s.getValue(attr(s.getEntityType(), "DefinitionOID")))
                    ? "Service " + name + " is not of the definition the members of " + membershipName + " are of"
                : !taken.add(oid) ? "Service " + name + " is a member already, or this service or one above it" : null;
            if (fault != null)
                result.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, fault));
        }
        if (!result.getErrorMap().isEmpty())
        {
            result.setError(result.getErrorMap().values().iterator().next());
            return result;
        }
        for (String oid : serviceOids)
            join(serviceOid, membershipName, oid);
        return result;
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

    /**
     * The attributes of a template's data that its edit can lock: those the edit sets but its name
     * (each service made from it is named anew).
     */
    public List<String> getServiceDataAttributes(IEditKey key)
    {
        BeanObject edit = write.refresh(key);
        List<String> names = new ArrayList<String>(edit.getEditAttributeNames());
        names.remove(attr(edit.getEntityType(), null));
        return names;
    }

    /**
     * Keeps the data of a service (of any kind) as its save stored it as its new data version, the
     * active one, unless the active version holds that data already; and the attributes its edit
     * locks. Data the service had before the save that no version holds (as it was imported, or
     * as the Services menu changed it) is kept as a version first. Told by the write service of
     * each entity it saves.
     * 
     * @param earlier the service before the save, null for a new one
     * @param earlierChanged when the earlier data was stored
     */
    void saved(BeanObject edit, BeanEntity earlier, Date earlierChanged, BeanEntity stored)
    {
        String oid = stored.getEntityID();
        if (store.get(TYPE, oid) == null)
            return;
        synchronized (saves)
        {
            Saves s = saves.get(oid);
            if (s == null)
            {
                s = new Saves();
                saves.put(oid, s);
            }
            if (earlier != null && (s.active == null || !values(s.active.data).equals(values(earlier))))
                keep(s, s.active == null ? "Imported" : "Changed", earlierChanged, earlier);
            if (s.active == null || !values(s.active.data).equals(values(stored)))
                keep(s, earlier == null ? "Created" : "Modified", new Date(), stored);
            s.locked.clear();
            for (IAttribute a : edit.getAttributes().values())
            {
                if (a.isLocked() && !a.isLockInherited())
                    s.locked.add(a.getName());
            }
        }
    }

    /**
     * Locks the attributes of a service's edit that were locked when it was last saved. Told by
     * the write service of each entity it opens.
     */
    void opened(BeanObject edit)
    {
        synchronized (saves)
        {
            Saves s = edit.getEntityID() != null ? saves.get(edit.getEntityID()) : null;
            for (String name : s != null ? s.locked : new HashSet<String>())
            {
                if (edit.hasAttribute(name))
                    edit.getAttribute(name).setProperty(AttributeProp.LOCKED, true);
            }
            // and those locked in the templates it inherits, which it cannot unlock
            for (String from = inherits.get(edit.getEntityID()); from != null; from = inherits.get(from))
            {
                for (String name : saves.containsKey(from) ? saves.get(from).locked : new HashSet<String>())
                {
                    if (edit.hasAttribute(name))
                    {
                        edit.getAttribute(name).setProperty(AttributeProp.LOCKED, true);
                        edit.getAttribute(name).setProperty(AttributeProp.LOCK_INHERITED, true);
                    }
                }
            }
        }
    }

    /** Keeps the data as the service's new version, the active one. */
    private void keep(Saves s, String action, Date date, BeanEntity data)
    {
        s.active = new Version(store.newOid(VERSION), ++s.last, action, date, data);
        s.versions.add(s.active);
    }

    /** The text of each value the entity holds, by attribute name. */
    private static Map<String, String> values(BeanEntity e)
    {
        Map<String, String> values = new HashMap<String, String>();
        for (BeanAttribute a : e.getAttributes().values())
        {
            if (a.getValue() != null)
                values.put(a.getName(), a.getValue());
        }
        return values;
    }

    /** The saves of the service edited under the key; null for one not saved yet. */
    private Saves saves(IEditKey key)
    {
        String oid = write.refresh(key).getEntityID();
        synchronized (saves)
        {
            return oid != null ? saves.get(oid) : null;
        }
    }

    /**
     * @throws NVServiceException when the service has no data version of the oid
     */
    private static Version version(Saves s, String versionOid)
    {
        for (Version v : s != null ? s.versions : new ArrayList<Version>())
        {
            if (v.oid.equals(versionOid))
                return v;
        }
        throw new NVServiceException("There is no data version " + versionOid);
    }

    /** The value the version holds of the attribute, as the service's details show it. */
    private static IAttribute shown(AttributeInfo info, BeanAttribute held)
    {
        IAttribute value = StandInDSIWriteService.attribute(info.getAttrName(), info.getDataType(), info.getName(), false, null);
        value.setValue(held != null ? value.valueOf(held.getTypedValue()) : null);
        return value;
    }

    /**
     * @return the data versions of the edited service, in the order they were saved; null (which
     *         the popup tells as no versions) for a service no save has stored
     */
    public List<ServiceDataVersion> getDataVersions(IEditKey key)
    {
        Saves s = saves(key);
        synchronized (saves)
        {
            if (s == null || s.versions.isEmpty())
                return null;
            List<ServiceDataVersion> list = new ArrayList<ServiceDataVersion>();
            for (Version v : s.versions)
            {
                ServiceDataVersion dv = new ServiceDataVersion();
                dv.setOID(v.oid);
                dv.setVersion(v.number);
                dv.setAction(v.action);
                dv.setVersionDate(v.date);
                dv.setActiveVersion(v == s.active);
                list.add(dv);
            }
            return list;
        }
    }

    /**
     * The attributes of the version as the service's details show them; given another version,
     * each with its value in that one as the new value.
     */
    public ServiceDetail getVersionDetail(IEditKey key, String versionOid, String otherVersionOid)
    {
        Saves s = saves(key);
        BeanEntity one;
        BeanEntity other;
        synchronized (saves)
        {
            one = version(s, versionOid).data;
            other = otherVersionOid != null ? version(s, otherVersionOid).data : null;
        }
        String type = one.getEntityType();
        ServiceDetail detail = new ServiceDetail();
        detail.setModifiedView(other != null);
        for (AttributeInfo info : store.types().attributes(type))
        {
            BeanAttribute held = one.getAttributes().get(info.getAttrName());
            BeanAttribute otherHeld = other != null ? other.getAttributes().get(info.getAttrName()) : null;
            if (held == null && otherHeld == null)
                continue;
            DisplayValue dv = new DisplayValue();
            dv.setLabel(info.getName());
            dv.setValue(shown(info, held));
            if (other != null)
                dv.setNewValue(shown(info, otherHeld));
            dv.setKey(info.getAttrName().equals(attr(type, null)));
            dv.setSummary(info.getDataType() == DataType.OWOID);
            detail.getAttributes().add(dv);
        }
        return detail;
    }

    /**
     * Removes a version that is not the active one.
     * 
     * @throws NVServiceException for the active version
     */
    public void removeVersionDetail(IEditKey key, String versionOid)
    {
        Saves s = saves(key);
        synchronized (saves)
        {
            Version v = version(s, versionOid);
            if (v == s.active)
                throw new NVServiceException("Version " + v.number + " is the service's active data: make another version active first");
            s.versions.remove(v);
        }
    }

    /**
     * Makes the version the active one: the service's data becomes the version's (values the
     * service has now and the version has not are cleared), and so do the edit's values.
     * 
     * @return the edit with the version's values
     */
    public BeanObject setActiveVersion(BeanObject service, String versionOid)
    {
        String oid = service.getEntityID();
        BeanEntity data;
        synchronized (saves)
        {
            Saves s = oid != null ? saves.get(oid) : null;
            Version v = version(s, versionOid);
            s.active = v;
            data = StandInInventory.copy(v.data);
        }
        for (BeanAttribute a : service(oid).getAttributes().values())
        {
            if (!data.getAttributes().containsKey(a.getName()))
                data.getAttributes().put(a.getName(),
                    StandInInventory.attribute(a.getName(), a.getType() != null ? a.getType() : DataType.STRING, null));
        }
        store.save(data);
        for (IAttribute a : service.getAttributes().values())
        {
            BeanAttribute held = data.getAttributes().get(a.getName());
            a.setValue(held != null ? a.valueOf(held.getTypedValue()) : null);
        }
        write.updateAffectsEdits(service.getEditKey(), service.getAttributes().values().toArray(new IAttribute[0]));
        return service;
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

    /**
     * Gives a new service the capabilities its definition declares (the sum of the
     * {@link ServiceDefinitionProp} flags), where its type keeps them.
     */
    private void capabilities(BeanEntity values, BeanEntity def)
    {
        String name = attr(values.getEntityType(), "Capabilities");
        BeanAttribute declared = def.getAttribute(DEFINITION + "_Capabilities");
        Object capabilities = declared != null ? declared.getTypedValue() : null;
        if (capabilities instanceof Long && store.types().dataType(values.getEntityType(), name) == DataType.LONG)
            values.getAttributes().put(name, StandInInventory.attribute(name, DataType.LONG, capabilities));
    }

    /**
     * @return whether the service's capabilities (those of its definition) include diagnostics
     */
    boolean diagnosable(BeanEntity service)
    {
        BeanAttribute capabilities = service.getAttribute(attr(service.getEntityType(), "Capabilities"));
        Object value = capabilities != null ? capabilities.getTypedValue() : null;
        return value instanceof Long && ((Long) value & ServiceDefinitionProp.DIAGNOSTIC_SUPPORTED.value()) != 0;
    }

    /**
     * @return the built-in diagnostic action, for a service whose definition supports diagnostics
     * @throws NVServiceException for another service
     */
    public BeanEntity getDiagnosticTask(String serviceOid)
    {
        BeanEntity e = service(serviceOid);
        if (!diagnosable(e))
            throw new NVServiceException("The definition of service " + e.getValue(attr(e.getEntityType(), null))
                + " supports no diagnostics");
        return store.get(StandInAdaptiveCLIService.TASK_DEF, StandInTaskExecutionService.TASK + StandInTaskExecutionService.DIAGNOSTICS);
    }

    /** The code of the audit record of a deploy past the error lines of its preview, and its audited action. */
    private static final int OVERRIDE_DEPLOY = 73;
    static final String OVERRIDE_DEPLOY_ACTION = "TM:ManualOverrideDeploy";

    /**
     * Records in the audit trail that the calling user deployed the service past the error lines
     * of its preview (code 73); no other service action is audited.
     */
    public void submitAuditRecord(int code, String serviceOid)
    {
        if (code != OVERRIDE_DEPLOY)
            throw new NVServiceException("No audited service action has the code " + code);
        service(serviceOid);
        jobs.audit().record(OVERRIDE_DEPLOY_ACTION, serviceOid, null);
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
