package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyed target of a monitor: the equipment, the kind of key and the key value(s), and the
 * subject entity when there is one.
 */
public class MonitorTarget implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String equipmentMgrOID;
    private String subjectKeyType;
    private String subjectKeyValue;
    private String subjectOID;
    /**
     * Starts as an empty list rather than null, but setKeyValues can replace it with any list,
     * null included. The getter returns this same list, so a caller that adds to it changes the
     * target.
     */
    private List<MonitorKeyValue> keyValues = new ArrayList<MonitorKeyValue>();

    public String getEquipmentMgrOID()
    {
        return equipmentMgrOID;
    }

    public void setEquipmentMgrOID(String equipmentMgrOID)
    {
        this.equipmentMgrOID = equipmentMgrOID;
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

    public String getSubjectOID()
    {
        return subjectOID;
    }

    public void setSubjectOID(String subjectOID)
    {
        this.subjectOID = subjectOID;
    }

    public List<MonitorKeyValue> getKeyValues()
    {
        return keyValues;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setKeyValues(List<MonitorKeyValue> keyValues)
    {
        this.keyValues = keyValues;
    }
}
