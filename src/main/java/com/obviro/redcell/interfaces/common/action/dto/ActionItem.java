package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;

/**
 * An action offered on an entity: the action (task definition oid), its name and category.
 */
public class ActionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The oid of the action's task definition.
     */
    private String actionOid;
    private String name;
    /**
     * The category decides whether the item is a SHOW or a CONFIG action.
     */
    private ActionCategory category;

    public String getActionOid() {
        return actionOid;
    }

    public void setActionOid(String actionOid) {
        this.actionOid = actionOid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActionCategory getCategory() {
        return category;
    }

    public void setCategory(ActionCategory category) {
        this.category = category;
    }
}
