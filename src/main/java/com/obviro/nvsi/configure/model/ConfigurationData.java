package com.obviro.nvsi.configure.model;

import java.io.Serializable;
import java.util.List;

/**
 * The services that can be configured on one device: the device, its driver and the services
 * by category.
 */
public class ConfigurationData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These are the ids the IConfigureService calls take as entityId and driverId; the accessor
     * spellings differ (getEntityID, getDriverId).
     */
    private String entityID;
    private String driverId;
    /**
     * Services by category; each ServiceType's id is the serviceId those calls take.
     */
    private List<ServiceCategory> categories;

    public String getEntityID()
    {
        return entityID;
    }

    public void setEntityID(String entityID)
    {
        this.entityID = entityID;
    }

    public String getDriverId()
    {
        return driverId;
    }

    public void setDriverId(String driverId)
    {
        this.driverId = driverId;
    }

    public List<ServiceCategory> getCategories()
    {
        return categories;
    }

    public void setCategories(List<ServiceCategory> categories)
    {
        this.categories = categories;
    }
}
