package com.obviro.nvsi.eventrules.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The event definitions (notification oids) a rule applies to.
 */
public class EventDefInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list rather than null, but the setter accepts null, so readers still
     * check.
     */
    private List<String> notificationOids = new ArrayList<String>();

    public List<String> getNotificationOids()
    {
        return notificationOids;
    }

    public void setNotificationOids(List<String> notificationOids)
    {
        this.notificationOids = notificationOids;
    }
}
