package com.obviro.redcell.netrestore.interfaces.dto;

import java.io.Serializable;

/**
 * A label that saved configurations are marked with.
 */
public class LabelData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LabelItemData.getLabelOid() and the labelOids given to ILabelService refer to this oid. The
     * name is what getLabelByName matches exactly.
     */
    private String oid;
    private String name;
    private String description;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
