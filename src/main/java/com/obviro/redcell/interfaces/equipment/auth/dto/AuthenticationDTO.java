package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Credentials for equipment: an entity (oid) with a name (id) in a domain, the equipment it is
 * used on (targets, as oids) and the user groups (roles) that may use it; one subclass for each
 * {@link AuthenticationType}. One of them may be designated for the element management system.
 */
public abstract class AuthenticationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set only through a subclass constructor, so the kind of credentials cannot change
     * after construction.
     */
    private final AuthenticationType authType;
    private String oid;
    private String id;
    private long domainId;
    private boolean designatorForEMS;
    /**
     * The lists start empty rather than null, but the setters can replace them with null.
     */
    private List<String> targets = new ArrayList<String>();
    private List<String> roles = new ArrayList<String>();

    protected AuthenticationDTO(AuthenticationType authType) {
        this.authType = authType;
    }

    public AuthenticationType getAuthType() {
        return authType;
    }

    public CommunicationType getCommType() {
        // Derived from authType and never stored, so it always matches the kind of credentials.
        return authType.getCommunicationType();
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public boolean isDesignatorForEMS() {
        return designatorForEMS;
    }

    public void setDesignatorForEMS(boolean designatorForEMS) {
        this.designatorForEMS = designatorForEMS;
    }

    public List<String> getTargets() {
        return targets;
    }

    /**
     * @param targets the oids of the equipment
     */
    @SuppressWarnings("unchecked")
    public void setTargets(List<?> targets) {
        // The list is kept as given and not copied. Its elements are not checked: an element that
        // is not a String fails only when it is read as one.
        this.targets = (List<String>) targets;
    }

    public List<String> getRoles() {
        return roles;
    }

    /**
     * @param roles the oids of the user groups
     */
    @SuppressWarnings("unchecked")
    public void setRoles(List<?> roles) {
        // Unchecked like setTargets; this object and the caller share the list.
        this.roles = (List<String>) roles;
    }
}
