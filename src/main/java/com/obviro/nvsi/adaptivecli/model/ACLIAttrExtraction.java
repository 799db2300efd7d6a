package com.obviro.nvsi.adaptivecli.model;

import java.io.Serializable;

/**
 * How the value of an attribute is taken from a script's output: a regular expression and how it
 * is applied (0 extracts the match, 1 matches part of the output).
 */
public class ACLIAttrExtraction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String attributeName;
    private String attributeDisplayName;
    /**
     * Defaults to 0, which extracts the match. 1 only matches part of the output.
     */
    private Integer parseAlgorithm = Integer.valueOf(0);
    /**
     * Kept apart from parseAlgorithm; nothing in this class keeps the two in step when one is set.
     */
    private String parseAlgorithmName;
    private String parseRegEx;

    /**
     * A field-by-field copy. Strings and Integer are immutable, so the copy shares nothing that
     * can change under it.
     */
    public ACLIAttrExtraction copy()
    {
        ACLIAttrExtraction c = new ACLIAttrExtraction();
        c.attributeName = attributeName;
        c.attributeDisplayName = attributeDisplayName;
        c.parseAlgorithm = parseAlgorithm;
        c.parseAlgorithmName = parseAlgorithmName;
        c.parseRegEx = parseRegEx;
        return c;
    }

    public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }

    public String getAttributeDisplayName()
    {
        return attributeDisplayName;
    }

    public void setAttributeDisplayName(String attributeDisplayName)
    {
        this.attributeDisplayName = attributeDisplayName;
    }

    public Integer getParseAlgorithm()
    {
        return parseAlgorithm;
    }

    public void setParseAlgorithm(Integer parseAlgorithm)
    {
        this.parseAlgorithm = parseAlgorithm;
    }

    public String getParseAlgorithmName()
    {
        return parseAlgorithmName;
    }

    public void setParseAlgorithmName(String parseAlgorithmName)
    {
        this.parseAlgorithmName = parseAlgorithmName;
    }

    public String getParseRegEx()
    {
        return parseRegEx;
    }

    public void setParseRegEx(String parseRegEx)
    {
        this.parseRegEx = parseRegEx;
    }
}
