package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

/**
 * One interval of an attribute's thresholds: its bounds (as int or double, by the attribute's
 * kind), the severity and color of values within it, and for text or TOS values the pattern or
 * TOS value it applies to. An upper bound of Integer.MIN_VALUE means none.
 */
public class MonitorThresholdInterval implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private int lowerBoundaryInt;
    /**
     * Integer.MIN_VALUE here means no upper bound. A plain value <= bound test against it would
     * reject every value except MIN_VALUE itself.
     */
    private int upperBoundaryInt;
    private int thresholdInt;
    /**
     * Only the int trio or the double trio applies, as intAttribute chooses. The other keeps
     * whatever it was set to, 0 by default.
     */
    private double lowerBoundaryDouble;
    private double upperBoundaryDouble;
    private double thresholdDouble;
    private boolean intAttribute;
    private int severity;
    private int color;
    /**
     * Both are null until set and apply only to text or TOS values.
     */
    private String regex;
    private String tosValue;

    /**
     * The color as CSS hex, e.g. "#00FF00".
     */
    public String getColorHex()
    {
        // Masks to the low 24 bits, so alpha or sign bits are dropped and there are always six hex
        // digits. For example 0x00FF00 gives "#00FF00", and -1 (0xFFFFFFFF) gives "#FFFFFF".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getLowerBoundaryInt()
    {
        return lowerBoundaryInt;
    }

    public void setLowerBoundaryInt(int lowerBoundaryInt)
    {
        this.lowerBoundaryInt = lowerBoundaryInt;
    }

    public int getUpperBoundaryInt()
    {
        return upperBoundaryInt;
    }

    public void setUpperBoundaryInt(int upperBoundaryInt)
    {
        this.upperBoundaryInt = upperBoundaryInt;
    }

    public int getThresholdInt()
    {
        return thresholdInt;
    }

    public void setThresholdInt(int thresholdInt)
    {
        this.thresholdInt = thresholdInt;
    }

    public double getLowerBoundaryDouble()
    {
        return lowerBoundaryDouble;
    }

    public void setLowerBoundaryDouble(double lowerBoundaryDouble)
    {
        this.lowerBoundaryDouble = lowerBoundaryDouble;
    }

    public double getUpperBoundaryDouble()
    {
        return upperBoundaryDouble;
    }

    public void setUpperBoundaryDouble(double upperBoundaryDouble)
    {
        this.upperBoundaryDouble = upperBoundaryDouble;
    }

    public double getThresholdDouble()
    {
        return thresholdDouble;
    }

    public void setThresholdDouble(double thresholdDouble)
    {
        this.thresholdDouble = thresholdDouble;
    }

    public boolean isIntAttribute()
    {
        return intAttribute;
    }

    public void setIntAttribute(boolean intAttribute)
    {
        this.intAttribute = intAttribute;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public String getRegex()
    {
        return regex;
    }

    public void setRegex(String regex)
    {
        this.regex = regex;
    }

    public String getTosValue()
    {
        return tosValue;
    }

    public void setTosValue(String tosValue)
    {
        this.tosValue = tosValue;
    }
}
