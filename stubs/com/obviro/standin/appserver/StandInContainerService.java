// Stand-in for the application server's container services (IContainerClientService, IContainerTreeService): the hierarchy of containers and their members, kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.core.security.PermittedAction;
import com.obviro.nvsi.container.ContainerAuthDTO;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.ContainerMemberDTO;
import com.obviro.nvsi.container.ContainerOpParams;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.nvsi.transport.EntityModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.redcell.interfaces.common.coordinate.dto.ContainerLocation;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A container is kept as it is saved, by its id, and as an entity of type {@value #TYPE} in
 * {@link StandInInventory} (oid {@code Container:Container::<id>}, with its name, description and
 * owner) so the DSI services list it. A container's children in the tree are the containers below
 * it, then its static members and the equipment of its groups. A member's severity is the highest
 * of its open alarms, a container's the highest of the open alarms of its members and of the
 * members of the containers below it; 0 (cleared) when there are none.
 */
public class StandInContainerService implements IContainerClientService, IContainerTreeService
{
    static final String TYPE = "Container";
    static final String PREFIX = "com.obviro.redcell.container.Container_";

    private final StandInInventory store;
    private final StandInEquipmentGroupService groups;
    /** The containers by id, in id order. */
    private final Map<Integer, ContainerDTO> containers = new TreeMap<Integer, ContainerDTO>();
    private int nextId = 1;
    private long nextAction = 1;
    /** Where entities are placed on the map. */
    private StandInCoordinateService coordinates;

    StandInContainerService(StandInInventory store, StandInEquipmentGroupService groups)
    {
        this.store = store;
        this.groups = groups;
    }

    void setCoordinates(StandInCoordinateService coordinates)
    {
        this.coordinates = coordinates;
    }

    static String oid(Integer id)
    {
        return TYPE + ":" + TYPE + "::" + id;
    }

    private static Integer id(String oid)
    {
        try
        {
            return oid == null ? null : Integer.valueOf(oid.substring(oid.lastIndexOf("::") + 2));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    // ---- editing

    /**
     * A new container owned by the calling user.
     */
    public ContainerDTO createContainer(String name, Integer parentId, ContainerAccessType accessType)
    {
        ContainerDTO c = new ContainerDTO();
        c.setName(name);
        c.setParentId(parentId);
        c.setAccessType(accessType != null ? accessType : ContainerAccessType.SHARED);
        c.setDomainId(StandInCall.domainId());
        c.setOwnerOID(caller());
        c.setStaticMembers(new ArrayList<ContainerMemberDTO>());
        c.setFilterOIDs(new HashSet<String>());
        c.setGroupOIDs(new HashSet<String>());
        return c;
    }

    public synchronized ContainerDTO getContainer(String oid)
    {
        ContainerDTO c = containers.get(id(oid));
        return c != null ? copy(c) : null;
    }

    /**
     * Saves the container (a new one under a new id) when its name is valid under its parent.
     */
    public synchronized EntityModificationParams saveContainer(ContainerDTO container)
    {
        EntityModificationParams result = new EntityModificationParams();
        String problem = problem(container.getName(), container.getParentId(), container.getId());
        if (problem != null)
        {
            result.setError(NVSError.create(NVSErrorType.VALIDATION, problem));
            return result;
        }
        if (container.getParentId() != null && !containers.containsKey(container.getParentId()))
        {
            result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no container " + container.getParentId()));
            return result;
        }
        boolean isNew = container.getId() == null || !containers.containsKey(container.getId());
        ContainerDTO c = copy(container);
        if (isNew)
            c.setId(nextId++);
        if (c.getOwnerOID() == null)
            c.setOwnerOID(caller());
        c.setModified(false);
        containers.put(c.getId(), c);
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(oid(c.getId()));
        e.setDomainId(c.getDomainId());
        e.getAttributes().put(PREFIX + "name", StandInInventory.attribute(PREFIX + "name", DataType.STRING, c.getName()));
        e.getAttributes().put(PREFIX + "description",
            StandInInventory.attribute(PREFIX + "description", DataType.STRING, c.getDescription()));
        e.getAttributes().put(PREFIX + "ownerOID", StandInInventory.attribute(PREFIX + "ownerOID", DataType.STRING, c.getOwnerOID()));
        e.getAttributes().put(PREFIX + "parentOID", StandInInventory.attribute(PREFIX + "parentOID", DataType.STRING,
            c.getParentId() != null ? oid(c.getParentId()) : null));
        if (isNew)
            store.insert(e);
        else
            store.save(e);
        result.setId(c.getId());
        result.setEntityId(e.getEntityID());
        return result;
    }

    /**
     * Deletes the container and every container below it.
     */
    public synchronized ContainerOpParams deleteContainer(String oid)
    {
        ContainerOpParams p = new ContainerOpParams();
        Integer id = id(oid);
        if (id == null || !containers.containsKey(id))
        {
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no container " + oid));
            return p;
        }
        for (Integer child : childIds(id))
            deleteContainer(oid(child));
        containers.remove(id);
        store.delete(TYPE, oid(id));
        p.setToken("delete-" + nextAction++);
        StandInMessages.actionComplete(p.getToken(), "Delete container", null);
        return p;
    }

    public synchronized ValidationParams validateContainer(String name, Integer parentId)
    {
        String problem = problem(name, parentId, null);
        if (problem == null)
            return new ValidationParams(ValidationResultType.SUCCESS, null);
        ValidationParams p = new ValidationParams(ValidationResultType.ERROR, problem);
        p.setError(NVSError.create(NVSErrorType.VALIDATION, problem));
        return p;
    }

    public synchronized SimpleMapModelParams<String, ContainerAuthDTO> getContainerAuths(Integer containerId)
    {
        ContainerDTO c = containers.get(containerId);
        return new SimpleMapModelParams<String, ContainerAuthDTO>(c != null ? new HashMap<String, ContainerAuthDTO>(c.getAuths())
            : new HashMap<String, ContainerAuthDTO>());
    }

    public synchronized SimpleModelParams<ContainerMemberDTO> getStaticMembers(Integer containerId)
    {
        ContainerDTO c = containerId != null ? containers.get(containerId) : null;
        return new SimpleModelParams<ContainerMemberDTO>(c != null && c.getStaticMembers() != null
            ? new ArrayList<ContainerMemberDTO>(c.getStaticMembers()) : new ArrayList<ContainerMemberDTO>());
    }

    /**
     * The owner may do everything; another user what the container's authorisations give the
     * user, or everything on a container that names none.
     */
    public synchronized Set<PermittedAction> getPermittedActions(String containerOid)
    {
        ContainerDTO c = containers.get(id(containerOid));
        Set<PermittedAction> all = new HashSet<PermittedAction>(Arrays.asList(PermittedAction.values()));
        if (c == null || c.getAuths().isEmpty() || String.valueOf(c.getOwnerOID()).equals(caller()))
            return all;
        Set<PermittedAction> permitted = new HashSet<PermittedAction>();
        for (ContainerAuthDTO auth : c.getAuths().values())
        {
            if (!String.valueOf(auth.getUserOrRoleOID()).equals(caller()))
                continue;
            for (PermittedAction a : PermittedAction.values())
            {
                if ((auth.getPermittedActions() & a.mask()) != 0)
                    permitted.add(a);
            }
        }
        return permitted;
    }

    // ---- the tree

    public synchronized List<ContainerNode> getRootContainers()
    {
        List<ContainerNode> nodes = new ArrayList<ContainerNode>();
        for (ContainerDTO c : containers.values())
        {
            if (c.getParentId() == null)
                nodes.add(node(c));
        }
        return nodes;
    }

    /**
     * The container's node, marked as the top of the tree being edited, with its children.
     */
    public synchronized ContainerNode getNode(Integer containerId)
    {
        ContainerDTO c = containers.get(containerId);
        if (c == null)
            return null;
        ContainerNode n = node(c);
        n.setRootContainer(true);
        n.addChildren(getChildren(containerId));
        return n;
    }

    public synchronized List<ContainerNode> getChildren(Integer containerId)
    {
        List<ContainerNode> nodes = new ArrayList<ContainerNode>();
        for (Integer child : childIds(containerId))
            nodes.add(node(containers.get(child)));
        for (String oid : memberOids(containerId))
        {
            BeanEntity e = store.get(oid);
            if (e == null)
                continue;
            ContainerNode m = ContainerNode.create(null, name(e), null);
            m.setMember(e.getEntityType(), oid, oid);
            m.setSeverity(Math.max(0, StandInAlarmStateService.severity(store, Collections.singleton(oid))));
            nodes.add(m);
        }
        return nodes;
    }

    public List<ContainerNode> getChildrenWithState(Integer containerId)
    {
        return getChildren(containerId);
    }

    public synchronized List<String> getMemberEntityTypes(int containerId)
    {
        Set<String> entityTypes = new LinkedHashSet<String>();
        for (String oid : memberOids(containerId))
        {
            BeanEntity e = store.get(oid);
            if (e != null)
                entityTypes.add(e.getEntityType());
        }
        return new ArrayList<String>(entityTypes);
    }

    /**
     * No container has been placed on a map, so there are no coordinates.
     */
    /**
     * The container, the containers below it and their members, those placed by the coordinate
     * service, with their state.
     */
    public List<ContainerLocation> findCoordsForContainerHierarchy(Integer containerId)
    {
        Set<String> oids = new LinkedHashSet<String>();
        synchronized (this)
        {
            hierarchy(containerId, oids);
        }
        return coordinates != null ? coordinates.withState(oids) : new ArrayList<ContainerLocation>();
    }

    private void hierarchy(Integer id, Set<String> oids)
    {
        if (id == null || !containers.containsKey(id))
            return;
        oids.add(oid(id));
        oids.addAll(memberOids(id));
        for (Integer child : childIds(id))
            hierarchy(child, oids);
    }

    /**
     * The members are worked out again at once (static members and groups' equipment need no
     * search); the web tier is told when it is done.
     */
    public ReturnParams refreshMembers(int containerId)
    {
        return action(containerId, "refresh-members-");
    }

    /**
     * The members' states are read from their open alarms at each request, so there is nothing to
     * work out again; the web tier is told when it is done.
     */
    public ReturnParams refreshMemberAlarms(int containerId)
    {
        return action(containerId, "refresh-alarms-");
    }

    /**
     * The oids of the members of the container of the oid.
     */
    synchronized List<String> members(String containerOid)
    {
        return new ArrayList<String>(memberOids(id(containerOid)));
    }

    // ---- helpers

    /**
     * The user the call is made for, as a container names its owner; null when it names none.
     */
    private static String caller()
    {
        long id = StandInCall.userId();
        return id < 0 ? null : String.valueOf(id);
    }

    private synchronized ReturnParams action(int containerId, String prefix)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (!containers.containsKey(containerId))
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no container " + containerId));
        else
        {
            p.setToken(prefix + nextAction++);
            StandInMessages.actionComplete(p.getToken(), "Refresh container", null);
        }
        return p;
    }

    /**
     * Why the name cannot be given to a container under the parent, or null: a container needs a
     * name that no other container under the same parent has.
     */
    private String problem(String name, Integer parentId, Integer ownId)
    {
        if (name == null || name.trim().length() == 0)
            return "A container needs a name";
        for (ContainerDTO c : containers.values())
        {
            boolean sameParent = parentId == null ? c.getParentId() == null : parentId.equals(c.getParentId());
            if (sameParent && name.trim().equalsIgnoreCase(c.getName()) && !c.getId().equals(ownId))
                return "There is already a container " + name.trim() + " here";
        }
        return null;
    }

    /**
     * The members of the container with this oid and of the containers below it; none when the
     * oid names no container.
     */
    synchronized Set<String> allMembers(String oid)
    {
        Set<String> oids = new LinkedHashSet<String>();
        Integer id = oid != null && oid.startsWith(TYPE + ":") ? id(oid) : null;
        if (id == null || !containers.containsKey(id))
            return oids;
        oids.addAll(memberOids(id));
        for (Integer child : childIds(id))
            oids.addAll(allMembers(oid(child)));
        return oids;
    }

    private List<Integer> childIds(Integer parentId)
    {
        List<Integer> ids = new ArrayList<Integer>();
        for (ContainerDTO c : containers.values())
        {
            if (parentId != null && parentId.equals(c.getParentId()))
                ids.add(c.getId());
        }
        return ids;
    }

    /**
     * The oids of the container's static members and of the equipment of its groups.
     */
    private Set<String> memberOids(Integer containerId)
    {
        Set<String> oids = new LinkedHashSet<String>();
        ContainerDTO c = containers.get(containerId);
        if (c == null)
            return oids;
        for (ContainerMemberDTO m : c.getStaticMembers() != null ? c.getStaticMembers() : Collections.<ContainerMemberDTO> emptyList())
            oids.add(m.getOid());
        for (String group : c.getGroupOIDs() != null ? c.getGroupOIDs() : Collections.<String> emptySet())
            oids.addAll(groups.members(group));
        return oids;
    }

    private ContainerNode node(ContainerDTO c)
    {
        ContainerNode n = ContainerNode.create(c.getId(), c.getName(), c.getAccessType());
        n.setSeverity(Math.max(0, StandInAlarmStateService.severity(store, allMembers(oid(c.getId())))));
        return n;
    }

    private String name(BeanEntity e)
    {
        String nameAttribute = store.types().nameAttribute(e.getEntityType());
        String name = nameAttribute != null ? e.getValue(nameAttribute) : null;
        return name != null ? name : e.getEntityID();
    }

    private static ContainerDTO copy(ContainerDTO c)
    {
        ContainerDTO d = new ContainerDTO();
        d.setId(c.getId());
        d.setName(c.getName());
        d.setDescription(c.getDescription());
        d.setParentId(c.getParentId());
        d.setAccessType(c.getAccessType());
        d.setDomainId(c.getDomainId());
        d.setOwnerOID(c.getOwnerOID());
        d.setAuths(new HashMap<String, ContainerAuthDTO>(c.getAuths() != null ? c.getAuths() : new HashMap<String, ContainerAuthDTO>()));
        d.setFilterOIDs(c.getFilterOIDs() != null ? new HashSet<String>(c.getFilterOIDs()) : new HashSet<String>());
        d.setGroupOIDs(c.getGroupOIDs() != null ? new HashSet<String>(c.getGroupOIDs()) : new HashSet<String>());
        d.setStaticMembers(c.getStaticMembers() != null ? new ArrayList<ContainerMemberDTO>(c.getStaticMembers())
            : new ArrayList<ContainerMemberDTO>());
        d.setModified(c.isModified());
        return d;
    }
}
