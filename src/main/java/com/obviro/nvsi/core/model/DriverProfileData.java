package com.obviro.nvsi.core.model;

import com.obviro.ddi.about.Model;
import com.obviro.ddi.about.OS;

import java.io.Serializable;
import java.util.List;

/**
 * What a device driver supports: device models, OS versions and interfaces.
 */
public class DriverProfileData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The setters store each list as passed, and each list stays null until its setter runs.
     */
    private List<Model> models;
    private List<OS> osVersions;
    /**
     * Interfaces are kept as plain names.
     */
    private List<String> interfaces;

    public List<Model> getModels()
    {
        return models;
    }

    public void setModels(List<Model> models)
    {
        this.models = models;
    }

    public List<OS> getOsVersions()
    {
        return osVersions;
    }

    public void setOsVersions(List<OS> osVersions)
    {
        this.osVersions = osVersions;
    }

    public List<String> getInterfaces()
    {
        return interfaces;
    }

    public void setInterfaces(List<String> interfaces)
    {
        this.interfaces = interfaces;
    }
}
