package com.obviro.changemgmt.interfaces.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A compliance policy: which configuration of its target devices it checks (the type, with the
 * label, date or adaptive CLI the type needs) and the criteria the configuration must meet.
 */
public class CompliancePolicyDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The server's id of a saved one; null for a new one. */
    private String oid;
    private String name;
    private String description;
    /**
     * False unless set, so a new policy starts disabled.
     */
    private boolean enabled;
    /**
     * Selects which of labelOid, configDate and aCLIOID applies. Nothing here clears the other two
     * when the type changes.
     */
    private PolicyCheckType type;
    private String labelOid;
    private Date configDate;
    /**
     * The accessors getACLIOID and setACLIOID make the bean property ACLIOID, so name-based
     * mappings must use that spelling.
     */
    private String aCLIOID;
    private PolicyCriteriaDTO criteria;
    /**
     * Both target lists start null. No getter merges them, so a policy's own and inherited targets
     * are read separately.
     */
    private List<String> targetOids;
    private List<String> inheritedTargetOids;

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

    public PolicyCheckType getType() {
        return type;
    }

    public void setType(PolicyCheckType type) {
        this.type = type;
    }

    /**
     * @return the label of the configuration an OTHER_LABEL policy checks
     */
    public String getLabelOid() {
        return labelOid;
    }

    public void setLabelOid(String labelOid) {
        this.labelOid = labelOid;
    }

    /**
     * @return the date of the configuration a DATE policy checks
     */
    public Date getConfigDate() {
        return configDate;
    }

    /**
     * Keeps the caller's Date, not a copy.
     */
    public void setConfigDate(Date configDate) {
        this.configDate = configDate;
    }

    /**
     * @return the adaptive CLI whose output an ADAPTIVE_CLI policy checks
     */
    public String getACLIOID() {
        return aCLIOID;
    }

    public void setACLIOID(String aCLIOID) {
        this.aCLIOID = aCLIOID;
    }

    public PolicyCriteriaDTO getCriteria() {
        return criteria;
    }

    public void setCriteria(PolicyCriteriaDTO criteria) {
        this.criteria = criteria;
    }

    /**
     * @return the devices and groups the policy names itself
     */
    public List<String> getTargetOids() {
        return targetOids;
    }

    public void setTargetOids(List<String> targetOids) {
        this.targetOids = targetOids;
    }

    /**
     * @return the targets the policy has from the groups it belongs to
     */
    public List<String> getInheritedTargetOids() {
        return inheritedTargetOids;
    }

    public void setInheritedTargetOids(List<String> inheritedTargetOids) {
        this.inheritedTargetOids = inheritedTargetOids;
    }
}
