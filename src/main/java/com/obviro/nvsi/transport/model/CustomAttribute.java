package com.obviro.nvsi.transport.model;

import com.obviro.transport.attributes.DataType;

import java.io.Serializable;

/**
 * A custom attribute of an entity type: an inventory attribute the user may enable, label and
 * describe, or one the user defines. A new one (made with the no-argument constructor) is a
 * user-defined attribute not yet stored.
 */
public class CustomAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String invAttrName;
    private String attrName;
    private boolean enabled;
    private DataType type;
    private String label;
    private String tooltip;
    private boolean userDefined;
    /**
     * There is no setter for added, so it is true only for instances made with the no-argument
     * constructor.
     */
    private boolean added;
    /**
     * Set only through setDeleted; neither constructor sets it.
     */
    private boolean deleted;

    /**
     * A new instance counts as user-defined and not yet stored. This is the only place that sets
     * added.
     */
    public CustomAttribute()
    {
        this.userDefined = true;
        this.added = true;
    }

    /**
     * For an attribute that already exists: userDefined, added and deleted all stay false. Of
     * these, only userDefined and deleted can be changed later.
     */
    public CustomAttribute(String invAttrName, String attrName, boolean enabled, DataType type, String label,
        String tooltip)
    {
        this.invAttrName = invAttrName;
        this.attrName = attrName;
        this.enabled = enabled;
        this.type = type;
        this.label = label;
        this.tooltip = tooltip;
    }

    public String getInvAttrName()
    {
        return invAttrName;
    }

    public void setInvAttrName(String invAttrName)
    {
        this.invAttrName = invAttrName;
    }

    public String getAttrName()
    {
        return attrName;
    }

    public void setAttrName(String attrName)
    {
        this.attrName = attrName;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public DataType getType()
    {
        return type;
    }

    public void setType(DataType type)
    {
        this.type = type;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    public boolean isUserDefined()
    {
        return userDefined;
    }

    public void setUserDefined(boolean userDefined)
    {
        this.userDefined = userDefined;
    }

    public boolean isAdded()
    {
        return added;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }
}
