package com.obviro.redcell.netrestore.interfaces.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A label put on a saved configuration of a device: the label (oid and name), when it was put on, and
 * whether it is a system label, may be removed, and was put on in this edit (new, not yet saved).
 */
public class LabelItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * oid names this item and labelOid names the label it puts on, so the two differ.
     */
    private String oid;
    private String labelOid;
    private String labelName;
    private Date date;
    private boolean system;
    /**
     * Starts false, so an item whose flag is never set reads as not removable.
     */
    private boolean canDelete;
    /**
     * Named newItem because new is a Java keyword; isNew and setNew still make the bean property
     * "new".
     */
    private boolean newItem;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getLabelOid() {
        return labelOid;
    }

    public void setLabelOid(String labelOid) {
        this.labelOid = labelOid;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isNew() {
        return newItem;
    }

    public void setNew(boolean newItem) {
        this.newItem = newItem;
    }
}
