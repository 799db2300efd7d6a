package com.obviro.redcell.interfaces.common.action;

import com.obviro.redcell.interfaces.common.action.dto.ActionAssociation;
import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;
import com.obviro.redcell.interfaces.common.action.dto.ActionItem;

import java.util.List;
import java.util.Map;

/**
 * Stores which actions are offered on which devices, and finds the actions for an entity.
 */
public interface IActionAssociationService {

    /**
     * All associations of one action, across drivers and categories.
     */
    List<ActionAssociation> findByActionOid(String actionOid);

    /**
     * Saves each association, as new when it has no id.
     */
    void saveAll(List<ActionAssociation> associations);

    /**
     * Needs the id that saveAll assigned, so an association that was never saved cannot be deleted
     * this way.
     */
    void deleteById(Long id);

    /**
     * Every action, by category.
     */
    Map<ActionCategory, List<ActionItem>> fetchViewItemsAll();

    /**
     * The actions offered on a device of the driver (owner) and model.
     */
    List<ActionItem> fetchViewItemsByOwnerModel(String owner, String model);

    /**
     * The actions offered on a component of the entity type and common type, of the device with
     * the parent oid.
     */
    List<ActionItem> fetchViewItemsByParentType(String entityType, String parentOid, String commonType);
}
