package com.obviro.nvsi.eventrules.model;

import com.obviro.nvsi.eventrules.IEventRuleDefs.OverrideType;
import com.obviro.transport.attributes.DataType;

import java.io.Serializable;

/**
 * A value that replaces, for one member of a rule, a value of the rule's filter criteria or a
 * parameter of one of its actions (the category names the action). The id is the attribute or
 * parameter id, the name its label.
 */
public class DataOverride implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private OverrideType overrideType;
    private String id;
    private String name;
    private String category;
    private DataType dataType;
    /**
     * The value is held as text whatever dataType says; dataType is what a reader needs to
     * interpret it.
     */
    private String valueString;

    public OverrideType getOverrideType()
    {
        return overrideType;
    }

    public void setOverrideType(OverrideType overrideType)
    {
        this.overrideType = overrideType;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public void setDataType(DataType dataType)
    {
        this.dataType = dataType;
    }

    public String getValueString()
    {
        return valueString;
    }

    public void setValueString(String valueString)
    {
        this.valueString = valueString;
    }

    @Override
    public DataOverride clone()
    {
        try
        {
            // Field-by-field copy: the strings and enum are immutable, and the DataType reference
            // is shared with the original.
            return (DataOverride) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot occur because the class implements Cloneable; wrapping it spares clone() a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
