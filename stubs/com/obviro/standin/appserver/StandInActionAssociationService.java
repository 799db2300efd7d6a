// Stand-in for the application server's action associations (IActionAssociationService): which actions are offered on which devices, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.redcell.interfaces.common.action.IActionAssociationService;
import com.obviro.redcell.interfaces.common.action.dto.ActionAssociation;
import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;
import com.obviro.redcell.interfaces.common.action.dto.ActionItem;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The associations saved here, by id. The actions offered are those of the enabled associations
 * that match: on a device, by its driver (owner) and model (an association of the driver or
 * models "ANY", or without models, takes every one); on a component, by the common type and the
 * driver of its device. An action is named as its task definition in the store is.
 */
public class StandInActionAssociationService implements IActionAssociationService
{
    /** The driver and the model an association names to take every one. */
    private static final String ANY = "ANY";
    private final StandInInventory store;
    private final Map<Long, ActionAssociation> associations = new LinkedHashMap<Long, ActionAssociation>();
    private long nextId = 1;

    StandInActionAssociationService(StandInInventory store)
    {
        this.store = store;
    }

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

    public synchronized Map<ActionCategory, List<ActionItem>> fetchViewItemsAll()
    {
        Map<ActionCategory, List<ActionItem>> all = new LinkedHashMap<ActionCategory, List<ActionItem>>();
        for (ActionItem item : items(null, null, null, false))
        {
            List<ActionItem> ofCategory = all.get(item.getCategory());
            if (ofCategory == null)
            {
                ofCategory = new ArrayList<ActionItem>();
                all.put(item.getCategory(), ofCategory);
            }
            ofCategory.add(item);
        }
        return all;
    }

    public synchronized List<ActionItem> fetchViewItemsByOwnerModel(String owner, String model)
    {
        return items(owner, model, null, true);
    }

    public synchronized List<ActionItem> fetchViewItemsByParentType(String entityType, String parentOid, String commonType)
    {
        BeanEntity parent = parentOid != null ? store.get(parentOid) : null;
        String owner = parent != null ? parent.getValue("RedCell.Config.EquipmentManager_Owner") : null;
        return items(owner, null, commonType, parent != null);
    }

    /**
     * The actions of the enabled associations of the owner (when matched), that take the model
     * (when given) and are for the common type (when given), each action once.
     */
    private List<ActionItem> items(String owner, String model, String commonType, boolean matchOwner)
    {
        List<ActionItem> found = new ArrayList<ActionItem>();
        List<String> seen = new ArrayList<String>();
        for (ActionAssociation a : associations.values())
        {
            if (Boolean.FALSE.equals(a.getEnabled()) || seen.contains(a.getActionOid()))
                continue;
            if (matchOwner && !ANY.equals(a.getOwner()) && !same(owner, a.getOwner()))
                continue;
            if (model != null && a.getModels() != null && !a.getModels().isEmpty() && !a.getModels().contains(ANY)
                && !a.getModels().contains(model))
                continue;
            if (commonType != null && a.getCommonType() != null && !commonType.equals(a.getCommonType()))
                continue;
            seen.add(a.getActionOid());
            ActionItem item = new ActionItem();
            item.setActionOid(a.getActionOid());
            item.setCategory(a.getCategory());
            BeanEntity action = a.getActionOid() != null ? store.get(a.getActionOid()) : null;
            String nameAttribute = action != null ? store.types().nameAttribute(action.getEntityType()) : null;
            String name = nameAttribute != null ? action.getValue(nameAttribute) : null;
            item.setName(name != null ? name : a.getActionOid());
            found.add(item);
        }
        return found;
    }

    private static boolean same(String a, String b)
    {
        return a == null || a.length() == 0 ? b == null || b.length() == 0 : a.equals(b);
    }
}
