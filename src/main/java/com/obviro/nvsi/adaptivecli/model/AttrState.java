package com.obviro.nvsi.adaptivecli.model;

/**
 * How a script uses an attribute, with the id of its legend text and its legend image.
 */
public enum AttrState
{
    /**
     * Each state pairs a legend text id with an image file, e.g. REQUIRED with green.gif.
     */
    REQUIRED("required", "green.gif"),
    OPTIONAL("optional", "yellow.gif"),
    NOT_IN_USE("notinuse", "red.gif"),
    NON_CONFIGURATION("nonconfiguration", "blue.gif");

    private final String id;
    private final String image;

    AttrState(String id, String image)
    {
        this.id = id;
        this.image = image;
    }

    public String id()
    {
        return id;
    }

    public String image()
    {
        return image;
    }
}
