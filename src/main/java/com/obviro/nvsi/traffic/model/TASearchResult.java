package com.obviro.nvsi.traffic.model;

import java.io.Serializable;

/**
 * One traffic entry found by a search: its object type, name, value (its key in reports) and
 * keywords.
 */
public class TASearchResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String objectType;
    private String name;
    /**
     * The entry's key in reports, which differs from the name that is shown.
     */
    private String value;
    /**
     * One string of keywords, matched by search together with the name.
     */
    private String keywords;

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }
}
