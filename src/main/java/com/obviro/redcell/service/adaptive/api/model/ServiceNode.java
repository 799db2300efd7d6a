package com.obviro.redcell.service.adaptive.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A service instance as a service tree shows it: its oid and name, its definition (oid) and the
 * technology type it is of (serviceType), how tightly it is bound to its members (bindingLevel, 3
 * for an absolute binding), its state, status and review status, what the user may do with it, and
 * when it was last changed, deployed and resynchronised (null when never).
 */
public class ServiceNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private String definitionOID;
    /**
     * The technology type, which is apart from definitionOID, the service definition this is an
     * instance of.
     */
    private String serviceType;
    /**
     * 3 means an absolute binding; other values are not named here.
     */
    private int bindingLevel;
    private ServiceState state;
    private ServiceStatus status;
    /**
     * State, status and reviewStatus are null until set; they have no defaults.
     */
    private ReviewStatus reviewStatus;
    private boolean dynamicMemberships;
    /**
     * The permission flags start false, so nothing is allowed until they are set.
     */
    private boolean authorizedForApproval;
    private boolean consumerEditable;
    private boolean consumerEligible;
    private boolean deletable;
    /**
     * The three dates are null when the event never happened. They are kept and returned without
     * copying, so changing one changes this node.
     */
    private Date lastModified;
    private Date lastDeployment;
    private Date lastResync;

    /**
     * The accessors use OID, so the bean property is "OID", not "oid".
     */
    public String getOID() {
        return oid;
    }

    public void setOID(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefinitionOID() {
        return definitionOID;
    }

    public void setDefinitionOID(String definitionOID) {
        this.definitionOID = definitionOID;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getBindingLevel() {
        return bindingLevel;
    }

    public void setBindingLevel(int bindingLevel) {
        this.bindingLevel = bindingLevel;
    }

    public ServiceState getState() {
        return state;
    }

    public void setState(ServiceState state) {
        this.state = state;
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

    public ReviewStatus getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(ReviewStatus reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * Returns the same field as hasDynamicMemberships(). Bean introspection pairs this "is" form
     * with setDynamicMemberships; a "has" method is not taken as a getter.
     */
    public boolean isDynamicMemberships() {
        return dynamicMemberships;
    }

    public boolean isAuthorizedForApproval() {
        return authorizedForApproval;
    }

    public void setAuthorizedForApproval(boolean authorizedForApproval) {
        this.authorizedForApproval = authorizedForApproval;
    }

    public boolean isConsumerEditable() {
        return consumerEditable;
    }

    public void setConsumerEditable(boolean consumerEditable) {
        this.consumerEditable = consumerEditable;
    }

    public boolean isConsumerEligible() {
        return consumerEligible;
    }

    public void setConsumerEligible(boolean consumerEligible) {
        this.consumerEligible = consumerEligible;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * @return whether its memberships are worked out for the instance itself, rather than given by
     *         its definition alone
     */
    public boolean hasDynamicMemberships() {
        return dynamicMemberships;
    }

    public void setDynamicMemberships(boolean dynamicMemberships) {
        this.dynamicMemberships = dynamicMemberships;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getLastDeployment() {
        return lastDeployment;
    }

    public void setLastDeployment(Date lastDeployment) {
        this.lastDeployment = lastDeployment;
    }

    public Date getLastResync() {
        return lastResync;
    }

    public void setLastResync(Date lastResync) {
        this.lastResync = lastResync;
    }
}
