package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The QOS objects a QOS monitor collects: its attributes, the policy direction (a
 * QOSDirectionType value) and names, and filters by attribute name.
 */
public class QOSConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<String> attributeIDs;
    /**
     * Boxed, so it is null when no direction is set. When set, it holds a QOSDirectionType code (1
     * for INPUT, 2 for OUTPUT), not the enum.
     */
    private Integer policyDirection;
    private List<String> policyNames;
    /**
     * Keyed by attribute name. The values are typed Object, so readers must cast them.
     */
    private Map<String, Object> configFilters;

    public List<String> getAttributeIDs()
    {
        return attributeIDs;
    }

    public void setAttributeIDs(List<String> attributeIDs)
    {
        this.attributeIDs = attributeIDs;
    }

    public Integer getPolicyDirection()
    {
        return policyDirection;
    }

    public void setPolicyDirection(Integer policyDirection)
    {
        this.policyDirection = policyDirection;
    }

    public List<String> getPolicyNames()
    {
        return policyNames;
    }

    public void setPolicyNames(List<String> policyNames)
    {
        this.policyNames = policyNames;
    }

    public Map<String, Object> getConfigFilters()
    {
        return configFilters;
    }

    public void setConfigFilters(Map<String, Object> configFilters)
    {
        this.configFilters = configFilters;
    }
}
