package com.obviro.nvsi.transport.model;

import java.io.Serializable;

/**
 * Describes one containment (or association) of an entity type: its name, the entity type of its
 * members, how it is shown and what may be done with its members.
 */
public class ContainmentInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The fields are public and have no setters, so callers set them directly.
     */
    public String name;
    public String entityType;
    public String group;
    public String label;
    public String ordinalAttributeName;
    /**
     * All four permissions default to true: a containment allows reading, writing, adding and
     * deleting until a flag is cleared.
     */
    public boolean readEnabled = true;
    public boolean writeEnabled = true;
    public boolean addEnabled = true;
    public boolean deleteEnabled = true;

    /**
     * Leaves name and entityType null.
     */
    public ContainmentInfo()
    {
    }

    public ContainmentInfo(String name, String entityType)
    {
        this.name = name;
        this.entityType = entityType;
    }

    public String getName()
    {
        return name;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public String getGroup()
    {
        return group;
    }

    public String getLabel()
    {
        return label;
    }

    public String getOrdinalAttributeName()
    {
        return ordinalAttributeName;
    }

    public boolean isReadEnabled()
    {
        return readEnabled;
    }

    public boolean isWriteEnabled()
    {
        return writeEnabled;
    }

    public boolean isAddEnabled()
    {
        return addEnabled;
    }

    public boolean isDeleteEnabled()
    {
        return deleteEnabled;
    }
}
