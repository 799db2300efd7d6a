package com.obviro.nvsi.license;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The managed-resource licences: whether they apply, what they allow, what is in use and when the
 * registered ones expire (with how many each brings).
 */
public class RTMInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    /**
     * The three totals are held as text, as the server supplies them; nothing here parses them.
     */
    private String maximumRTM;
    private String currentRTMTotal;
    private String currentResourceTotal;
    /**
     * Starts null, unlike the two expiry lists, which start empty.
     */
    private List<RTMData> model;
    /**
     * rtmExpDates and rtmExpCounts are parallel: the count at index i belongs to the date at index
     * i. Nothing here keeps their lengths equal, so change both together.
     */
    private List<Date> rtmExpDates = new ArrayList<Date>();
    private List<Integer> rtmExpCounts = new ArrayList<Integer>();

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getMaximumRTM()
    {
        return maximumRTM;
    }

    public void setMaximumRTM(String maximumRTM)
    {
        this.maximumRTM = maximumRTM;
    }

    public String getCurrentRTMTotal()
    {
        return currentRTMTotal;
    }

    public void setCurrentRTMTotal(String currentRTMTotal)
    {
        this.currentRTMTotal = currentRTMTotal;
    }

    public String getCurrentResourceTotal()
    {
        return currentResourceTotal;
    }

    public void setCurrentResourceTotal(String currentResourceTotal)
    {
        this.currentResourceTotal = currentResourceTotal;
    }

    public List<RTMData> getModel()
    {
        return model;
    }

    public void setModel(List<RTMData> model)
    {
        this.model = model;
    }

    public List<Date> getRtmExpDates()
    {
        return rtmExpDates;
    }

    public void setRtmExpDates(List<Date> rtmExpDates)
    {
        this.rtmExpDates = rtmExpDates;
    }

    public List<Integer> getRtmExpCounts()
    {
        return rtmExpCounts;
    }

    public void setRtmExpCounts(List<Integer> rtmExpCounts)
    {
        this.rtmExpCounts = rtmExpCounts;
    }
}
