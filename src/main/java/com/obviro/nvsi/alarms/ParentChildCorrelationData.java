package com.obviro.nvsi.alarms;

import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.nvsi.alarms.model.ParentChildCorrelateByType;

import java.io.Serializable;

/**
 * A parent event definition of an event definition: alarms of this definition are correlated
 * under alarms of the parent (notificationTypeOID) that share what correlateBy names, in the
 * resulting state; the parent of the highest priority wins.
 */
public class ParentChildCorrelationData implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * This identifies the parent. EventDefinition keeps at most one correlation per oid when
     * adding.
     */
    private String notificationTypeOID;
    private String eventDefName;
    private String mibName;
    /**
     * The priority defaults to 0. The parent with the highest priority wins, and no range is
     * checked.
     */
    private int priority;
    /**
     * A new correlation defaults to CAUSING by SAME_ENTITY, so a parent added without settings
     * causes its children when both are on the same entity.
     */
    private CorrelatedType resultingCorrelationState = CorrelatedType.CAUSING;
    private ParentChildCorrelateByType correlateBy = ParentChildCorrelateByType.SAME_ENTITY;

    @Override
    public ParentChildCorrelationData clone()
    {
        try
        {
            // A shallow copy is enough: the fields are strings, an int and enums, all immutable,
            // so a clone shares nothing that can change.
            return (ParentChildCorrelationData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This cannot happen because the class implements Cloneable; wrapping it keeps clone()
            // free of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getNotificationTypeOID()
    {
        return notificationTypeOID;
    }

    public void setNotificationTypeOID(String notificationTypeOID)
    {
        this.notificationTypeOID = notificationTypeOID;
    }

    public String getEventDefName()
    {
        return eventDefName;
    }

    public void setEventDefName(String eventDefName)
    {
        this.eventDefName = eventDefName;
    }

    public String getMibName()
    {
        return mibName;
    }

    public void setMibName(String mibName)
    {
        this.mibName = mibName;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public CorrelatedType getResultingCorrelationState()
    {
        return resultingCorrelationState;
    }

    public void setResultingCorrelationState(CorrelatedType resultingCorrelationState)
    {
        this.resultingCorrelationState = resultingCorrelationState;
    }

    public ParentChildCorrelateByType getCorrelateBy()
    {
        return correlateBy;
    }

    public void setCorrelateBy(ParentChildCorrelateByType correlateBy)
    {
        this.correlateBy = correlateBy;
    }
}
