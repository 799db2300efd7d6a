package com.obviro.nvsi.netrestore.model;

import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.transport.filter.Filter;

import java.io.Serializable;
import java.util.List;

/**
 * An OS image or configlet: its name and version, the driver and image type it is for, its files
 * (uploaded, or at a remote URL), its readme and, for a configlet, the filter of its targets. An
 * image not saved yet has no oid.
 */
public class OSImageData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String imageName;
    private String description;
    private String version;
    private String driverId;
    private String imageType;
    /**
     * Null until set; isNew does not depend on it.
     */
    private IDeployType deployType;
    /**
     * Files come from the remote URL or as uploaded names. Both fields may be set, and nothing
     * here chooses between them.
     */
    private String remoteImageURL;
    private List<String> localImageFileNames;
    private String readmeURL;
    /**
     * filterId and filter are held apart, so setting one does not change the other.
     */
    private String filterId;
    private Filter filter;

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getImageName()
    {
        return imageName;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getDriverId()
    {
        return driverId;
    }

    public void setDriverId(String driverId)
    {
        this.driverId = driverId;
    }

    public String getImageType()
    {
        return imageType;
    }

    public void setImageType(String imageType)
    {
        this.imageType = imageType;
    }

    public IDeployType getDeployType()
    {
        return deployType;
    }

    public void setDeployType(IDeployType deployType)
    {
        this.deployType = deployType;
    }

    public String getRemoteImageURL()
    {
        return remoteImageURL;
    }

    public void setRemoteImageURL(String remoteImageURL)
    {
        this.remoteImageURL = remoteImageURL;
    }

    public List<String> getLocalImageFileNames()
    {
        return localImageFileNames;
    }

    public void setLocalImageFileNames(List<String> localImageFileNames)
    {
        this.localImageFileNames = localImageFileNames;
    }

    public String getReadmeURL()
    {
        return readmeURL;
    }

    public void setReadmeURL(String readmeURL)
    {
        this.readmeURL = readmeURL;
    }

    public String getFilterId()
    {
        return filterId;
    }

    public void setFilterId(String filterId)
    {
        this.filterId = filterId;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    public boolean isNew()
    {
        // Only a null oid marks an image as new. An empty oid counts as saved.
        return oid == null;
    }

    public boolean hasReadmeURL()
    {
        // Both null and empty mean there is no readme, unlike isNew, where only null counts. A
        // blank " " still counts as a readme.
        return readmeURL != null && readmeURL.length() > 0;
    }
}
