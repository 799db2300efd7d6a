// Stand-in for the application server's action group store (IActionGroupService): action groups kept in memory.
package com.obviro.standin.appserver;

import com.obviro.redcell.interfaces.common.action.IActionGroupService;
import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The groups saved here, by oid. Each is also an ActionGroup entity of {@link StandInInventory}
 * (name, description, execution mode code, created), so the DSI services list and delete them; a group
 * the store no longer holds is gone.
 */
public class StandInActionGroupService implements IActionGroupService
{
    static final String TYPE = "ActionGroup";
    static final String PREFIX = "com.obviro.redcell.common.action.ActionGroup_";

    private final StandInInventory store;
    private final Map<String, ActionGroupDTO> groups = new LinkedHashMap<String, ActionGroupDTO>();

    StandInActionGroupService(StandInInventory store)
    {
        this.store = store;
    }

    public synchronized ActionGroupDTO findById(String oid)
    {
        ActionGroupDTO g = oid != null && store.get(TYPE, oid) != null ? groups.get(oid) : null;
        return g != null ? StandInDiscoveryService.copy(g) : null;
    }

    /**
     * Stores the group; a new one (without an id) gets its oid.
     * 
     * @throws IllegalArgumentException when it has no name, or a name another group has
     */
    public synchronized void save(ActionGroupDTO group)
    {
        if (group.getName() == null || group.getName().trim().length() == 0)
            throw new IllegalArgumentException("An action group needs a name");
        if (isNameInUse(group.getName(), group.getId()))
            throw new IllegalArgumentException("The action group name " + group.getName() + " is taken");
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(group.getId());
        e.setDomainId(StandInCall.domainId());
        put(e, "name", DataType.STRING, group.getName().trim());
        put(e, "description", DataType.STRING, group.getDescription());
        put(e, "executionMode", DataType.STRING, group.getExecutionMode() != null ? String.valueOf(group.getExecutionMode()) : null);
        if (group.getId() == null)
            put(e, "created", DataType.DATETIME, new Date());
        group.setId(store.save(e).getEntityID());
        groups.put(group.getId(), StandInDiscoveryService.copy(group));
    }

    public synchronized boolean isNameInUse(String name, String oid)
    {
        if (name == null)
            return false;
        for (ActionGroupDTO g : groups.values())
        {
            if (!g.getId().equals(oid) && store.get(TYPE, g.getId()) != null && name.trim().equalsIgnoreCase(g.getName()))
                return true;
        }
        return false;
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type, value));
    }
}
