package com.obviro.nvsi.performance;

import com.obviro.broadscope.pmi.performance.APMResult;

import java.io.Serializable;

/**
 * The data of one chart request, with the request's index and title.
 */
public class APMDataResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The request's index and title, so each result can be matched to its chart.
     */
    private int index;
    private String title;
    private APMResult result;

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public APMResult getResult()
    {
        return result;
    }

    public void setResult(APMResult result)
    {
        this.result = result;
    }
}
