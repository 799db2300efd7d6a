package com.obviro.nvsi.license;

import java.io.Serializable;

/**
 * The use of one category of managed resources against what the licences allow (a maximum
 * below 0 means unlimited).
 */
public class RTMData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String category;
    private String type;
    private int maximum;
    private int currentCount;

    /**
     * Leaves the strings null and the counts 0; with no setters, only the other constructor fills
     * the fields.
     */
    public RTMData()
    {
    }

    public RTMData(String category, String type, int maximum, int currentCount)
    {
        this.category = category;
        this.type = type;
        this.maximum = maximum;
        this.currentCount = currentCount;
    }

    public String getCategory()
    {
        return category;
    }

    public String getType()
    {
        return type;
    }

    public int getMaximum()
    {
        return maximum;
    }

    public int getCurrentCount()
    {
        return currentCount;
    }

    /**
     * How many more may be managed (negative when over the maximum); 0 when unlimited.
     */
    public int getVariance()
    {
        // For example, maximum 50 with currentCount 42 gives 8; with 55 it gives -5. A maximum of
        // -1 gives 0, the same as a category sitting exactly at its limit, so check getMaximum to
        // tell the two apart.
        return maximum < 0 ? 0 : maximum - currentCount;
    }
}
