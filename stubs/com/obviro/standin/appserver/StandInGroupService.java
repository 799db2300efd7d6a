// Stand-in for the application server's group service (IGroupService): user groups and their permissions, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.RCUserGroup;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups saved here, by name (names compare without case). Each group is also an RC-Role
 * entity of {@link StandInInventory} ({@code RC-Role_Name}, {@code RC-Role_Description},
 * {@code RC-Role_RoleId}: the group's oid), so the DSI services list the groups. The
 * administrators' group ({@link #ADMINISTRATORS}, as the portal names its administrators' role)
 * starts with every function and every action; the other groups start with none.
 */
public class StandInGroupService implements IGroupService
{
    static final String TYPE = "RC-Role";
    static final String NAME = "RC-Role_Name";
    static final String DESCRIPTION = "RC-Role_Description";
    static final String ROLE_ID = "RC-Role_RoleId";
    static final String ADMINISTRATORS = "Administrator";

    private final StandInInventory store;
    private final StandInPermissionService permissions;
    /** Groups by lower-case name. */
    private final Map<String, RCUserGroup> groups = new LinkedHashMap<String, RCUserGroup>();

    StandInGroupService(StandInInventory store, StandInPermissionService permissions)
    {
        this.store = store;
        this.permissions = permissions;
    }

    /**
     * A new group with the name, with every function and no action granted on any.
     */
    public RCUserGroup createGroup(String name)
    {
        RCUserGroup group = new RCUserGroup();
        group.setName(name);
        permissions.complete(group.getPermissions());
        return group;
    }

    /**
     * A copy of the group, with every function (those it has no actions on with an empty mask),
     * or null when there is none of the name.
     */
    public synchronized RCUserGroup getGroup(String name)
    {
        RCUserGroup group = name != null ? groups.get(key(name)) : null;
        if (group == null)
            return null;
        RCUserGroup c = copy(group);
        permissions.complete(c.getPermissions());
        return c;
    }

    /**
     * Stores the group: a new one (without an oid) needs a name no other group has; a saved one
     * keeps its name.
     */
    public synchronized ModificationParams saveGroup(RCUserGroup group)
    {
        if (group.getName() == null || group.getName().trim().length() == 0)
            return failed(NVSErrorType.VALIDATION, "A group needs a name");
        RCUserGroup stored = groups.get(key(group.getName()));
        if (group.getOid() == null && stored != null)
            return failed(NVSErrorType.SAVE_FAILED, "The group name " + group.getName() + " is taken");
        if (group.getOid() != null && (stored == null || !stored.getOid().equals(group.getOid())))
            return failed(NVSErrorType.SAVE_FAILED, "There is no group " + group.getName() + " of " + group.getOid());
        RCUserGroup kept = copy(group);
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(kept.getOid());
        e.setDomainId(StandInCall.domainId());
        e.getAttributes().put(NAME, StandInInventory.attribute(NAME, DataType.STRING, kept.getName()));
        e.getAttributes().put(DESCRIPTION, StandInInventory.attribute(DESCRIPTION, DataType.STRING, kept.getDescription()));
        BeanEntity saved = store.save(e);
        if (kept.getOid() == null)
        {
            kept.setOid(saved.getEntityID());
            saved.getAttributes().put(ROLE_ID, StandInInventory.attribute(ROLE_ID, DataType.STRING, kept.getOid()));
            store.save(saved);
        }
        groups.put(key(kept.getName()), kept);
        return new ModificationParams(kept.getOid());
    }

    public synchronized void createOrUpdateGroup(String name, String description)
    {
        RCUserGroup group = getGroup(name);
        if (group == null)
        {
            group = createGroup(name);
            if (ADMINISTRATORS.equalsIgnoreCase(name))
                permissions.grantAll(group.getPermissions());
        }
        group.setDescription(description);
        ModificationParams result = saveGroup(group);
        if (result.hasError())
            throw new IllegalArgumentException(result.getResponse().getMessage());
    }

    public synchronized void deleteGroup(String name)
    {
        RCUserGroup group = name != null ? groups.remove(key(name)) : null;
        if (group == null)
            throw new IllegalArgumentException("There is no group " + name);
        store.delete(TYPE, group.getOid());
    }

    public synchronized boolean isGroupNameInUse(String name)
    {
        return name != null && groups.containsKey(key(name));
    }

    /**
     * The group's permissions that grant an action; none for a group not saved here.
     */
    public synchronized List<FunctionalPerm> getPermissions(String name)
    {
        RCUserGroup group = name != null ? groups.get(key(name)) : null;
        return group != null ? copy(group).getPermissions() : new ArrayList<FunctionalPerm>();
    }

    public synchronized FunctionalPerm getPermission(String name, String functionName)
    {
        for (FunctionalPerm perm : getPermissions(name))
        {
            if (perm.getName().equals(functionName))
                return perm;
        }
        return new FunctionalPerm(functionName, 0, null);
    }

    /**
     * The names of the groups, in the order they were first saved.
     */
    synchronized List<String> groupNames()
    {
        List<String> names = new ArrayList<String>();
        for (RCUserGroup group : groups.values())
            names.add(group.getName());
        return names;
    }

    private static String key(String name)
    {
        return name.trim().toLowerCase();
    }

    private static RCUserGroup copy(RCUserGroup group)
    {
        RCUserGroup c = new RCUserGroup();
        c.setOid(group.getOid());
        c.setName(group.getName());
        c.setDescription(group.getDescription());
        List<FunctionalPerm> perms = new ArrayList<FunctionalPerm>();
        if (group.getPermissions() != null)
        {
            for (FunctionalPerm p : group.getPermissions())
            {
                if (p != null && p.getName() != null && p.getMask() != 0)
                    perms.add(new FunctionalPerm(p.getOid(), p.getName(), p.getMask(), p.getDisplayName(), p.getDescription()));
            }
        }
        c.setPermissions(perms);
        return c;
    }

    private static ModificationParams failed(NVSErrorType type, String message)
    {
        ModificationParams params = new ModificationParams();
        params.setError(NVSError.create(type, message));
        return params;
    }
}
