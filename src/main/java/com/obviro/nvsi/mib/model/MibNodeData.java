package com.obviro.nvsi.mib.model;

import java.io.Serializable;
import java.util.List;

/**
 * A MIB object: its name, oid, macro type (OBJECT-TYPE, TRAP-TYPE, TEXTUAL-CONVENTION, ...),
 * view type (SCALAR, TABLE, ROW, COLUMN, INDEX), syntax, access, status and texts.
 */
public class MibNodeData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Not used for equality: this class keeps Object's identity equals, so two instances with the
     * same oid are distinct in collections.
     */
    private String oid;
    /**
     * type and viewType are free text; nothing here limits them to the listed values, so compare
     * them as exact strings.
     */
    private String type;
    private String viewType;
    private String syntax;
    private String metaSyntax;
    /**
     * access and status are held as text and not checked against any set of values.
     */
    private String access;
    private String status;
    private String description;
    private String comment;
    /**
     * Both lists start null, not empty, and the setters store the list given, so readers must
     * check for null.
     */
    private List<MibVariableData> variables;
    private List<MibValidValueData> valuesConstraints;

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

    public String getAccess()
    {
        return access;
    }

    public void setAccess(String access)
    {
        this.access = access;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public List<MibVariableData> getVariables()
    {
        return variables;
    }

    public void setVariables(List<MibVariableData> variables)
    {
        this.variables = variables;
    }

    public List<MibValidValueData> getValuesConstraints()
    {
        return valuesConstraints;
    }

    public void setValuesConstraints(List<MibValidValueData> valuesConstraints)
    {
        this.valuesConstraints = valuesConstraints;
    }
}
