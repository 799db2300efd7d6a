package com.obviro.nvsi.mib.model;

import java.io.Serializable;

/**
 * One valid value of a MIB object's syntax.
 */
public class MibValidValueData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both are held as text; value is not parsed.
     */
    private String name;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
