// Stand-in for the application server's action associations (IActionAssociationService): which actions are offered on which devices, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.redcell.interfaces.common.action.IActionAssociationService;
import com.obviro.redcell.interfaces.common.action.dto.ActionAssociation;
import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;
import com.obviro.redcell.interfaces.common.action.dto.ActionItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The associations saved here, by id. Finding the actions offered on a device is not served.
 */
public class StandInActionAssociationService implements IActionAssociationService
{
    private static final String NOT_SERVED = "not served by the stand-in";

    private final Map<Long, ActionAssociation> associations = new LinkedHashMap<Long, ActionAssociation>();
    private long nextId = 1;

    public synchronized List<ActionAssociation> findByActionOid(String actionOid)
    {
        List<ActionAssociation> found = new ArrayList<ActionAssociation>();
        for (ActionAssociation a : associations.values())
        {
            if (actionOid != null && actionOid.equals(a.getActionOid()))
                found.add(StandInDiscoveryService.copy(a));
        }
        return found;
    }

    public synchronized void saveAll(List<ActionAssociation> given)
    {
        for (ActionAssociation a : given != null ? given : new ArrayList<ActionAssociation>())
        {
            if (a.getId() == null)
                a.setId(nextId++);
            associations.put(a.getId(), StandInDiscoveryService.copy(a));
        }
    }

    public synchronized void deleteById(Long id)
    {
        if (id == null || associations.remove(id) == null)
            throw new IllegalArgumentException("There is no action association " + id);
    }

    public Map<ActionCategory, List<ActionItem>> fetchViewItemsAll()
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<ActionItem> fetchViewItemsByOwnerModel(String owner, String model)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public List<ActionItem> fetchViewItemsByParentType(String entityType, String parentOid, String commonType)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
