package com.obviro.redcell.interfaces.mediation.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A partition of the managed network, served by its own mediation servers: its name, domain and the
 * routing entries (IP addresses, subnets or ranges) of the equipment that belongs to it.
 */
public class PartitionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private String description;
    private String domain;
    /**
     * Starts empty, so a new partition never returns null here unless setRoutingEntries(null) is
     * called.
     */
    private List<String> routingEntries = new ArrayList<String>();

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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the live list: adding to it changes this partition.
     */
    public List<String> getRoutingEntries() {
        return routingEntries;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setRoutingEntries(List<String> routingEntries) {
        this.routingEntries = routingEntries;
    }
}
