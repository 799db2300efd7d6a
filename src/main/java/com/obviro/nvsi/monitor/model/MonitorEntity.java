package com.obviro.nvsi.monitor.model;

import com.obviro.transport.filter.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entity a monitor targets, as the editor lists it: the entity, its key values (for keyed
 * targets such as IPSLA tests) and, for equipment and groups, the filters that select their
 * ports and interfaces.
 */
public class MonitorEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    private String entityType;
    private String entityTypeName;
    /**
     * A non-null key type marks a keyed target, for which isFilterable is false.
     */
    private String subjectKeyType;
    private String subjectKeyValue;
    /**
     * Starts empty, but the setter accepts null.
     */
    private List<MonitorKeyValue> keyValues = new ArrayList<MonitorKeyValue>();
    private String keyDisplayString;
    /**
     * Null means no filter; isPortFilterSet and isInterfaceFilterSet test just that.
     */
    private Filter portFilter;
    private Filter interfaceFilter;

    /**
     * Whether port and interface filters apply: not to ports, interfaces or keyed targets.
     */
    public boolean isFilterable()
    {
        // A case-sensitive match, and a null entityType counts as filterable. For example, "Port"
        // gives false, and an equipment entity with a null subjectKeyType gives true.
        return !"Interface".equals(entityType) && !"Port".equals(entityType) && subjectKeyType == null;
    }

    /**
     * Only whether a filter is set; it can be set even when isFilterable is false.
     */
    public boolean isPortFilterSet()
    {
        return portFilter != null;
    }

    public boolean isInterfaceFilterSet()
    {
        return interfaceFilter != null;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    public String getEntityTypeName()
    {
        return entityTypeName;
    }

    public void setEntityTypeName(String entityTypeName)
    {
        this.entityTypeName = entityTypeName;
    }

    public String getSubjectKeyType()
    {
        return subjectKeyType;
    }

    public void setSubjectKeyType(String subjectKeyType)
    {
        this.subjectKeyType = subjectKeyType;
    }

    public String getSubjectKeyValue()
    {
        return subjectKeyValue;
    }

    public void setSubjectKeyValue(String subjectKeyValue)
    {
        this.subjectKeyValue = subjectKeyValue;
    }

    public List<MonitorKeyValue> getKeyValues()
    {
        return keyValues;
    }

    public void setKeyValues(List<MonitorKeyValue> keyValues)
    {
        this.keyValues = keyValues;
    }

    public String getKeyDisplayString()
    {
        return keyDisplayString;
    }

    public void setKeyDisplayString(String keyDisplayString)
    {
        this.keyDisplayString = keyDisplayString;
    }

    public Filter getPortFilter()
    {
        return portFilter;
    }

    public void setPortFilter(Filter portFilter)
    {
        this.portFilter = portFilter;
    }

    public Filter getInterfaceFilter()
    {
        return interfaceFilter;
    }

    public void setInterfaceFilter(Filter interfaceFilter)
    {
        this.interfaceFilter = interfaceFilter;
    }
}
