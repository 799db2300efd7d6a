package com.obviro.changemgmt.interfaces.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A group of compliance policies (proscans) run together against the group's targets.
 */
public class CompliancePolicyGroupDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The server's id of a saved one; null for a new one. */
    private String oid;
    private String name;
    private String description;
    /**
     * False unless set, so a new group starts disabled.
     */
    private boolean enabled;
    private List<String> targetOids;
    /**
     * Holds policy ids, not policy objects. Both lists start null, and the setters keep the
     * caller's lists rather than copies.
     */
    private List<String> proscanOids;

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getTargetOids() {
        return targetOids;
    }

    public void setTargetOids(List<String> targetOids) {
        this.targetOids = targetOids;
    }

    /**
     * @return the policies of the group
     */
    public List<String> getProscanOids() {
        return proscanOids;
    }

    public void setProscanOids(List<String> proscanOids) {
        this.proscanOids = proscanOids;
    }
}
