package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * A column of a MIB table a monitor polls: like a scalar attribute, with how rows are
 * identified and named as series, and the units.
 */
public class SNMPColumnAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The first seven fields match SNMPAttribute's, but this class does not extend it. A column
     * cannot go where an SNMPAttribute is expected, so keep the two classes in step by hand.
     */
    private String name;
    private String oid;
    private String instance;
    private String syntax;
    private String metaSyntax;
    private String type;
    private String viewType;
    /**
     * These are names, held as strings rather than references to other attributes. Each is null
     * until set.
     */
    private String rowIdentifierName;
    private String seriesName;
    private String foreignKeyName;
    /**
     * Free text, null until set.
     */
    private String units;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getInstance()
    {
        return instance;
    }

    public void setInstance(String instance)
    {
        this.instance = instance;
    }

    public String getSyntax()
    {
        return syntax;
    }

    public void setSyntax(String syntax)
    {
        this.syntax = syntax;
    }

    public String getMetaSyntax()
    {
        return metaSyntax;
    }

    public void setMetaSyntax(String metaSyntax)
    {
        this.metaSyntax = metaSyntax;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getViewType()
    {
        return viewType;
    }

    public void setViewType(String viewType)
    {
        this.viewType = viewType;
    }

    public String getRowIdentifierName()
    {
        return rowIdentifierName;
    }

    public void setRowIdentifierName(String rowIdentifierName)
    {
        this.rowIdentifierName = rowIdentifierName;
    }

    public String getSeriesName()
    {
        return seriesName;
    }

    public void setSeriesName(String seriesName)
    {
        this.seriesName = seriesName;
    }

    public String getForeignKeyName()
    {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName)
    {
        this.foreignKeyName = foreignKeyName;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }
}
