package com.obviro.nvsi.traffic.model;

import java.io.Serializable;
import java.util.List;

/**
 * The search results of one object type.
 */
public class TASearchBundle implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String objectType;
    /**
     * Holds only results of this bundle's object type. It stays null until set.
     */
    private List<TASearchResult> results;

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public List<TASearchResult> getResults()
    {
        return results;
    }

    public void setResults(List<TASearchResult> results)
    {
        this.results = results;
    }
}
