package com.obviro.nvsi.adaptivecli.model;

/**
 * How an attribute is marked in a script.
 */
public enum AttrDelType
{
    /**
     * descr is the text shown for the marking, e.g. "$attribute" for DOLLAR.
     */
    ANGLE_BRACKETS("<attribute>"),
    SQUARE_BRACKETS("[attribute]"),
    CURLY_BRACKETS("{attribute}"),
    PARENTHESIS("(attribute)"),
    AT("@attribute"),
    DOLLAR("$attribute"),
    PERCENT("%attribute"),
    POUND("#attribute");

    private final String descr;

    AttrDelType(String descr)
    {
        this.descr = descr;
    }

    public String descr()
    {
        return descr;
    }
}
