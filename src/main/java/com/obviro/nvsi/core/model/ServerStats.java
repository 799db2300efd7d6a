package com.obviro.nvsi.core.model;

import java.io.Serializable;

/**
 * One application server of the cluster as the server statistics show it.
 */
public class ServerStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String server;
    private String serverType;
    private String partitionName;
    private boolean current;
    private int activeThreads;
    private long totalMemory;
    private long freeMemory;

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public String getServerType()
    {
        return serverType;
    }

    public void setServerType(String serverType)
    {
        this.serverType = serverType;
    }

    public String getPartitionName()
    {
        return partitionName;
    }

    public void setPartitionName(String partitionName)
    {
        this.partitionName = partitionName;
    }

    public boolean isCurrent()
    {
        return current;
    }

    public void setCurrent(boolean current)
    {
        this.current = current;
    }

    public int getActiveThreads()
    {
        return activeThreads;
    }

    public void setActiveThreads(int activeThreads)
    {
        this.activeThreads = activeThreads;
    }

    /**
     * Both values are set in one call, so getUsedMemory always works from one pair of readings.
     */
    public void setMemory(long totalMemory, long freeMemory)
    {
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
    }

    public long getTotalMemory()
    {
        return totalMemory;
    }

    public long getFreeMemory()
    {
        return freeMemory;
    }

    /**
     * For example, 1024 total and 256 free give 768. It uses the units setMemory was given, and is
     * 0 before that call.
     */
    public long getUsedMemory()
    {
        return totalMemory - freeMemory;
    }
}
