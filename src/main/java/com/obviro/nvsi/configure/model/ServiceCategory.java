package com.obviro.nvsi.configure.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category of services that can be configured on a device.
 */
public class ServiceCategory implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String categoryName;
    /**
     * The services of this category; the setter stores the list as passed, and it is null until
     * set.
     */
    private List<ServiceType> services;

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public List<ServiceType> getServices()
    {
        return services;
    }

    public void setServices(List<ServiceType> services)
    {
        this.services = services;
    }
}
