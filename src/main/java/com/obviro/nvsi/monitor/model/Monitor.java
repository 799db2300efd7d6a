package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A performance monitor: what it polls (its type), how often, what it keeps, its conditions,
 * and its targets (equipment, groups with their filters, and keyed targets). The polling
 * interval unit is a TimeUnit code (a new monitor polls every 5 minutes).
 */
public class Monitor implements Serializable
{
    /**
     * Changing this makes instances serialized with the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private String description;
    private String typeID;
    /**
     * With units code 2 this is the default of 5 minutes; change both fields together.
     */
    private int pollingInterval = 5;
    private int pollingIntervalUnits = 2;
    private String retentionPolicy;
    private boolean emitAvailability;
    private boolean retainAvailability;
    private boolean retainPolled;
    private boolean retainCalculated;
    private boolean updateStatus;
    private int failCount = 1;
    private boolean newMonitor;
    private boolean modified;
    /**
     * These four lists start empty so callers can add to them at once, but their setters accept
     * null.
     */
    private List<MonitorCondition> conditions = new ArrayList<MonitorCondition>();
    private List<String> equipment = new ArrayList<String>();
    private List<String> groups = new ArrayList<String>();
    private List<MonitorEntity> filters = new ArrayList<MonitorEntity>();
    /**
     * Unlike the lists above, these two stay null until set.
     */
    private List<MonitorTarget> targets;
    private List<String> genericEntityAssociations;

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTypeID()
    {
        return typeID;
    }

    public void setTypeID(String typeID)
    {
        this.typeID = typeID;
    }

    public int getPollingInterval()
    {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval)
    {
        this.pollingInterval = pollingInterval;
    }

    public int getPollingIntervalUnits()
    {
        return pollingIntervalUnits;
    }

    public void setPollingIntervalUnits(int pollingIntervalUnits)
    {
        this.pollingIntervalUnits = pollingIntervalUnits;
    }

    public String getRetentionPolicy()
    {
        return retentionPolicy;
    }

    public void setRetentionPolicy(String retentionPolicy)
    {
        this.retentionPolicy = retentionPolicy;
    }

    public boolean isEmitAvailability()
    {
        return emitAvailability;
    }

    public void setEmitAvailability(boolean emitAvailability)
    {
        this.emitAvailability = emitAvailability;
    }

    public boolean isRetainAvailability()
    {
        return retainAvailability;
    }

    public void setRetainAvailability(boolean retainAvailability)
    {
        this.retainAvailability = retainAvailability;
    }

    public boolean isRetainPolled()
    {
        return retainPolled;
    }

    public void setRetainPolled(boolean retainPolled)
    {
        this.retainPolled = retainPolled;
    }

    public boolean isRetainCalculated()
    {
        return retainCalculated;
    }

    public void setRetainCalculated(boolean retainCalculated)
    {
        this.retainCalculated = retainCalculated;
    }

    public boolean isUpdateStatus()
    {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus)
    {
        this.updateStatus = updateStatus;
    }

    public int getFailCount()
    {
        return failCount;
    }

    public void setFailCount(int failCount)
    {
        this.failCount = failCount;
    }

    public boolean isNewMonitor()
    {
        return newMonitor;
    }

    public void setNewMonitor(boolean newMonitor)
    {
        this.newMonitor = newMonitor;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public List<MonitorCondition> getConditions()
    {
        return conditions;
    }

    public void setConditions(List<MonitorCondition> conditions)
    {
        this.conditions = conditions;
    }

    /**
     * Returns the list itself, so changes to it change the monitor; the same holds for the other
     * list getters.
     */
    public List<String> getEquipment()
    {
        return equipment;
    }

    public void setEquipment(List<String> equipment)
    {
        this.equipment = equipment;
    }

    public List<String> getGroups()
    {
        return groups;
    }

    public void setGroups(List<String> groups)
    {
        this.groups = groups;
    }

    public List<MonitorEntity> getFilters()
    {
        return filters;
    }

    /**
     * Entities whose port and interface filters select the monitored ports and interfaces.
     */
    public void setFilters(List<MonitorEntity> filters)
    {
        this.filters = filters;
    }

    public List<MonitorTarget> getTargets()
    {
        return targets;
    }

    public void setTargets(List<MonitorTarget> targets)
    {
        this.targets = targets;
    }

    public List<String> getGenericEntityAssociations()
    {
        return genericEntityAssociations;
    }

    public void setGenericEntityAssociations(List<String> genericEntityAssociations)
    {
        this.genericEntityAssociations = genericEntityAssociations;
    }
}
