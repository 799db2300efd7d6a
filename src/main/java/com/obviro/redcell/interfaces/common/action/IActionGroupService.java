package com.obviro.redcell.interfaces.common.action;

import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;

/**
 * Stores action groups.
 */
public interface IActionGroupService {

    /**
     * @return the group, or null when there is none with the oid
     */
    ActionGroupDTO findById(String oid);

    /**
     * Call isNameInUse with the group's own id before saving, so that a group is not reported as
     * clashing with its own name.
     */
    void save(ActionGroupDTO group);

    /**
     * @return whether another group than the one given (null for none) has the name
     */
    boolean isNameInUse(String name, String oid);
}
