package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ties an action to the devices it is offered on: the driver (owner), the device models (empty or
 * "ANY" for all), the common type of the component, and the category it is listed under.
 */
public class ActionAssociation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the association is saved. saveAll relies on this to tell new associations from
     * stored ones.
     */
    private Long id;
    private String owner;
    private String actionOid;
    private ActionCategory category;
    private String commonType;
    /**
     * Starts empty, so a new association covers every model until models are added.
     */
    private List<String> models = new ArrayList<String>();
    /**
     * New associations start enabled. The field is a Boolean, so a value set later may also be
     * null.
     */
    private Boolean enabled = Boolean.TRUE;

    public ActionAssociation() {
    }

    /**
     * Leaves id null, so saveAll stores the association as new. commonType stays null and models
     * stay empty.
     */
    public ActionAssociation(String owner, String actionOid, ActionCategory category) {
        this.owner = owner;
        this.actionOid = actionOid;
        this.category = category;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getActionOid() {
        return actionOid;
    }

    public void setActionOid(String actionOid) {
        this.actionOid = actionOid;
    }

    public ActionCategory getCategory() {
        return category;
    }

    public void setCategory(ActionCategory category) {
        this.category = category;
    }

    public String getCommonType() {
        return commonType;
    }

    public void setCommonType(String commonType) {
        this.commonType = commonType;
    }

    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The key of the action, as the server shows it.
     */
    public String actionKey;
}
