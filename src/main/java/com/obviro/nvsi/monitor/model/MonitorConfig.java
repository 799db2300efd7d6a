package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The attributes a monitor collects, by attribute id.
 */
public class MonitorConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * No default list: null until set.
     */
    private List<String> attributeIDs;

    public List<String> getAttributeIDs()
    {
        return attributeIDs;
    }

    public void setAttributeIDs(List<String> attributeIDs)
    {
        this.attributeIDs = attributeIDs;
    }
}
