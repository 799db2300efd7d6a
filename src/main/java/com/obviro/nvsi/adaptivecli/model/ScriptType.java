package com.obviro.nvsi.adaptivecli.model;

/**
 * The languages a script of an adaptive CLI action can be written in.
 */
public enum ScriptType
{
    /**
     * getDescr() gives the display text of a type; the constant itself is what identifies it.
     */
    EMBEDDED_CLI("Embedded CLI"), PERL("Perl"), JSON("JSON"), GROOVY("Groovy");

    private final String descr;

    ScriptType(String descr)
    {
        this.descr = descr;
    }

    public String getDescr()
    {
        return descr;
    }
}
