package com.obviro.nvsi.configure.model;

import java.io.Serializable;

/**
 * A service that can be configured on a device: its id (at least 1) and name.
 */
public class ServiceType implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Passed as serviceId; the class says at least 1, but an instance holds 0 until setService
     * runs.
     */
    private int service;
    private String serviceName;

    public int getService()
    {
        return service;
    }

    public void setService(int service)
    {
        this.service = service;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }
}
