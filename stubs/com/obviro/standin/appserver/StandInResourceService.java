// Stand-in for the application server's resource service (IResourceService): general settings, administrative state, authentications and management interfaces of the managed equipment in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Managed equipment is kept as entities of {@link StandInInventory}. A management interface is an
 * entity of type {@value #MGMT_TYPE} whose {@value #MGMT_RESOURCE} attribute holds the oid of its
 * equipment; the authentications of a resource are those of {@link StandInAuthenticationService}
 * that name it as a target.
 */
public class StandInResourceService implements IResourceService
{
    static final String MGMT_TYPE = "RC-EQPManagementInterface";
    static final String MGMT_RESOURCE = MGMT_TYPE + "_EquipmentOID";
    static final String AUTH_TYPE = "RC-Authentication";
    static final String ADMIN_STATE = "RedCell.Config.EquipmentManager_AdministrativeState";

    private final StandInInventory store;
    private final StandInEquipmentGroupService groups;
    private final StandInContainerService containers;
    private final StandInAuthenticationService authentications;

    StandInResourceService(StandInInventory store, StandInEquipmentGroupService groups, StandInContainerService containers,
        StandInAuthenticationService authentications)
    {
        this.store = store;
        this.groups = groups;
        this.containers = containers;
        this.authentications = authentications;
    }

    /**
     * The equipment the settings of the entities apply to: the members of a group or a container,
     * else the entities themselves.
     */
    private List<BeanEntity> resources(String entityType, List<String> oids)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            List<String> members = StandInEquipmentGroupService.TYPE.equals(entityType) ? groups.members(oid)
                : StandInContainerService.TYPE.equals(entityType) ? containers.members(oid) : null;
            for (String m : members != null ? members : Collections.singletonList(oid))
            {
                BeanEntity e = members != null ? store.get(m) : store.get(entityType, m);
                if (e != null)
                    list.add(e);
            }
        }
        return list;
    }

    /**
     * The protocols of the resource's enabled management interfaces.
     */
    public Set<ProtocolType> findManagementInterfaces(String resourceOid)
    {
        Set<ProtocolType> protocols = new HashSet<ProtocolType>();
        for (BeanEntity mi : interfacesOf(resourceOid))
        {
            ProtocolType p = ProtocolType.resolve(mi.getValue(MGMT_TYPE + "_ProtocolType"));
            if (p != null && !Boolean.parseBoolean(mi.getValue(MGMT_TYPE + "_Disabled")))
                protocols.add(p);
        }
        return protocols;
    }

    /**
     * One entity holding the values the resources (or the members of the groups or containers)
     * share; an attribute whose values differ has none.
     */
    public ReturnParams getResourceForEdit(String entityType, List<String> resourceOids)
    {
        BeanEntity shared = null;
        List<BeanEntity> resources = resources(entityType, resourceOids);
        for (BeanEntity e : resources)
        {
            if (shared == null)
            {
                shared = e;
                continue;
            }
            for (BeanAttribute a : shared.getAttributes().values())
            {
                String v = e.getValue(a.getName());
                if (a.getValue() != null && !a.getValue().equals(v))
                    a.setTypedValue(null);
            }
        }
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (shared != null)
        {
            shared.setEntityID(resources.size() == 1 ? shared.getEntityID() : null);
            p.getResults().add(shared);
        }
        else
            p.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no " + entityType + " of " + resourceOids));
        return p;
    }

    /**
     * Writes the values the settings hold (those without a value are left as they are) to each
     * resource, or to each member of the groups or containers.
     */
    public ReturnParams saveResourceEntity(String entityType, BeanEntity settings, List<String> resourceOids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (BeanEntity resource : resources(entityType, resourceOids))
        {
            BeanEntity e = new BeanEntity();
            e.setEntityType(resource.getEntityType());
            e.setEntityID(resource.getEntityID());
            for (BeanAttribute a : settings.getAttributes().values())
            {
                if (a.getTypedValue() != null || a.getValue() != null)
                    e.getAttributes().put(a.getName(), a);
            }
            save(p, e);
        }
        return p;
    }

    public ReturnParams saveResourceAdminState(List<String> resourceOids, String adminState)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : resourceOids != null ? resourceOids : Collections.<String> emptyList())
        {
            BeanEntity stored = store.get(oid);
            if (stored == null)
            {
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.SAVE_FAILED, "There is no resource " + oid));
                continue;
            }
            BeanEntity e = new BeanEntity();
            e.setEntityType(stored.getEntityType());
            e.setEntityID(oid);
            e.getAttributes().put(ADMIN_STATE, StandInInventory.attribute(ADMIN_STATE, DataType.STRING, adminState));
            save(p, e);
        }
        return p;
    }

    public synchronized SimpleModelParams<BeanEntity> getResourceAuths(String resourceOid)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        for (String oid : authentications.authsOf(resourceOid))
        {
            BeanEntity auth = store.get(AUTH_TYPE, oid);
            if (auth != null)
                list.add(auth);
        }
        return new SimpleModelParams<BeanEntity>(list);
    }

    public synchronized ReturnParams saveResourceAuths(String resourceOid, List<BeanEntity> authList)
    {
        if (store.get(resourceOid) == null)
            return StandInDSIService.failed(NVSErrorType.SAVE_FAILED, "There is no resource " + resourceOid);
        List<String> oids = new ArrayList<String>();
        for (BeanEntity auth : authList != null ? authList : Collections.<BeanEntity> emptyList())
        {
            if (auth.getEntityID() != null && !oids.contains(auth.getEntityID()))
                oids.add(auth.getEntityID());
        }
        authentications.setAuthsOf(resourceOid, oids);
        return new ReturnParams(new ArrayList<BeanEntity>());
    }

    public SimpleModelParams<BeanEntity> getResourceMgmtInterfaces(String resourceOid)
    {
        return new SimpleModelParams<BeanEntity>(interfacesOf(resourceOid));
    }

    /**
     * Saves the interfaces (new ones under new oids) as the resource's and deletes those named.
     */
    public ReturnParams saveResourceMgmtInterfaces(String resourceOid, List<BeanEntity> interfaces,
        List<String> deletedInterfaceOids)
    {
        if (store.get(resourceOid) == null)
            return StandInDSIService.failed(NVSErrorType.SAVE_FAILED, "There is no resource " + resourceOid);
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (String oid : deletedInterfaceOids != null ? deletedInterfaceOids : Collections.<String> emptyList())
            store.delete(MGMT_TYPE, oid);
        for (BeanEntity mi : interfaces != null ? interfaces : Collections.<BeanEntity> emptyList())
        {
            if (mi.getEntityID() != null && store.get(MGMT_TYPE, mi.getEntityID()) == null)
                mi.setEntityID(null); // a new one, under the editor's provisional id
            mi.setEntityType(MGMT_TYPE);
            mi.getAttributes().put(MGMT_RESOURCE, StandInInventory.attribute(MGMT_RESOURCE, DataType.STRING, resourceOid));
            save(p, mi);
        }
        return p;
    }

    private List<BeanEntity> interfacesOf(String resourceOid)
    {
        List<BeanEntity> list = new ArrayList<BeanEntity>();
        for (BeanEntity mi : store.list(MGMT_TYPE))
        {
            if (resourceOid != null && resourceOid.equals(mi.getValue(MGMT_RESOURCE)))
                list.add(mi);
        }
        return list;
    }

    private void save(ReturnParams p, BeanEntity e)
    {
        try
        {
            p.getResults().add(store.save(e));
        }
        catch (IllegalArgumentException x)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
    }
}
