package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * A MIB object a monitor polls: name, oid and instance, with the MIB's syntax, type and view
 * type.
 */
public class SNMPAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * SNMPColumnAttribute repeats these fields rather than extending this class, so a change here
     * is not seen there.
     */
    private String name;
    private String oid;
    /**
     * Kept apart from oid; nothing in this class joins the two.
     */
    private String instance;
    private String syntax;
    /**
     * Syntax and metaSyntax are separate strings, both null until set.
     */
    private String metaSyntax;
    private String type;
    private String viewType;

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
}
