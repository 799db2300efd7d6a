package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * An attribute a monitor calculates from a formula over its attributes' codes.
 */
public class MonitorCalculation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    /**
     * Returned by getType; the code is not interpreted here.
     */
    private int type;
    private String units;
    private int maxValue;
    /**
     * Refers to the monitor's attributes by their single-letter codes (see
     * IMonitorEditService.getCodeMap).
     */
    private String formula;

    /**
     * Bean introspection sees this property as OID, not oid.
     */
    public String getOID()
    {
        return oid;
    }

    public void setOID(String oid)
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

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getUnits()
    {
        return units;
    }

    public void setUnits(String units)
    {
        this.units = units;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    public String getFormula()
    {
        return formula;
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }
}
