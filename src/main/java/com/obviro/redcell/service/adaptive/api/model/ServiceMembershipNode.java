package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.common.pattern.BitFlags;

import java.io.Serializable;
import java.util.List;

/**
 * A membership of a service definition: the role (name) that member services play in a service, how
 * many it needs (min) and may have (max, unless unlimited), the definition (oid) of its members and
 * the definitions a new member may be made of, and its {@link ServiceMemberProp} flags. Memberships
 * are equal when their oids are.
 */
public class ServiceMembershipNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private int min;
    /**
     * Read max only when unlimited is false.
     */
    private int max;
    private boolean unlimited;
    private String assocDefinitionOID;
    private List<String> availableDefinitions;
    private long properties;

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

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public String getAssocDefinitionOID() {
        return assocDefinitionOID;
    }

    public void setAssocDefinitionOID(String assocDefinitionOID) {
        this.assocDefinitionOID = assocDefinitionOID;
    }

    public List<String> getAvailableDefinitions() {
        return availableDefinitions;
    }

    public void setAvailableDefinitions(List<String> availableDefinitions) {
        this.availableDefinitions = availableDefinitions;
    }

    public long getProperties() {
        return properties;
    }

    public void setProperties(long properties) {
        this.properties = properties;
    }

    /**
     * A membership to look for among others by its oid.
     */
    public static ServiceMembershipNode lookup(String oid) {
        // Only the oid is set. The node serves for contains, indexOf or remove on a collection of
        // memberships; its other fields hold defaults.
        ServiceMembershipNode node = new ServiceMembershipNode();
        node.oid = oid;
        return node;
    }

    public boolean hasProperty(ServiceMemberProp property) {
        return BitFlags.isSet(properties, property);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceMembershipNode)) {
            return false;
        }
        String other = ((ServiceMembershipNode) o).oid;
        // Only the oid counts. Two nodes with different names but one oid are equal, and so are
        // two nodes without an oid.
        return oid == null ? other == null : oid.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares. Changing oid after the node is put in a hash
        // set, or used as a map key, loses it there.
        return oid == null ? 0 : oid.hashCode();
    }
}
