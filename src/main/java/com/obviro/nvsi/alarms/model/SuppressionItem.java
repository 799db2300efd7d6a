package com.obviro.nvsi.alarms.model;

import java.io.Serializable;

/**
 * An entity whose alarms are suppressed, why, and by whom.
 */
public class SuppressionItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All fields are null until set. An item is a plain value filled through its setters, as in
     * the list fetchCurrentSuppression returns.
     */
    private String entityId;
    private String description;
    private String user;

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }
}
