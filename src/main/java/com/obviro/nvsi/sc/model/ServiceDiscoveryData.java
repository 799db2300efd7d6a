package com.obviro.nvsi.sc.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A service discovery group: the service type it discovers, the discovery tasks chosen in that
 * type's hierarchy, the devices it runs on and when it last ran.
 */
public class ServiceDiscoveryData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set.
     */
    private String entityId;
    private String description;
    private String serviceDefinitionId;
    /**
     * The chosen discovery tasks of the type's hierarchy, by oid.
     */
    private List<String> selectedTaskOids;
    private List<DiscoveryTarget> targets;
    /**
     * Null until set.
     */
    private Date lastRunDate;

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getServiceDefinitionId()
    {
        return serviceDefinitionId;
    }

    public void setServiceDefinitionId(String serviceDefinitionId)
    {
        this.serviceDefinitionId = serviceDefinitionId;
    }

    public List<String> getSelectedTaskOids()
    {
        // Gives the list itself, not a copy: changing it changes the group.
        return selectedTaskOids;
    }

    public void setSelectedTaskOids(List<String> selectedTaskOids)
    {
        this.selectedTaskOids = selectedTaskOids;
    }

    public List<DiscoveryTarget> getTargets()
    {
        // Gives the list itself, not a copy, like getSelectedTaskOids.
        return targets;
    }

    public void setTargets(List<DiscoveryTarget> targets)
    {
        this.targets = targets;
    }

    public Date getLastRunDate()
    {
        return lastRunDate;
    }

    public void setLastRunDate(Date lastRunDate)
    {
        this.lastRunDate = lastRunDate;
    }
}
