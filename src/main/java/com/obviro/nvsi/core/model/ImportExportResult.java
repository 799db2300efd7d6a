package com.obviro.nvsi.core.model;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The result of an import or export; an export gives the URL of the exported file, with a
 * {@code %s} where the caller puts the server address.
 */
public class ImportExportResult extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Contains a %s for the server address, so the caller fills it in, for example with
     * String.format, before using it.
     */
    private String exportURL;
    /**
     * A primitive, so 0 both when unset and when nothing was counted.
     */
    private int count;

    public String getExportURL()
    {
        return exportURL;
    }

    public void setExportURL(String exportURL)
    {
        this.exportURL = exportURL;
    }

    /**
     * How many entities were imported or exported.
     */
    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
