package com.obviro.nvsi.report;

import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.filter.Filter;

import java.io.Serializable;

/**
 * The settings of one run of a report: its target and filter, the kind of document, where the
 * document goes (mail, export directories, the database) and whether it is kept as history.
 */
public class ReportActivityInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String target;
    private Filter filter;
    /**
     * The kind of document, as a code. It is 0 when unset.
     */
    private int reportType;
    /**
     * Whether the run is kept as history. It is false when unset.
     */
    private boolean historical;
    /**
     * Boxed, unlike historical, so null can mean not given. overwrite, saveToDB and notify each
     * need a null check before unboxing, or unboxing throws.
     */
    private Boolean overwrite;
    private Boolean saveToDB;
    private Boolean notify;
    /**
     * Where the document is mailed. exportDirectories lists where it is written.
     */
    private AttributeListValue emailAddresses;
    private AttributeListValue exportDirectories;

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    public int getReportType()
    {
        return reportType;
    }

    public void setReportType(int reportType)
    {
        this.reportType = reportType;
    }

    public boolean isHistorical()
    {
        return historical;
    }

    public void setHistorical(boolean historical)
    {
        this.historical = historical;
    }

    public Boolean getOverwrite()
    {
        return overwrite;
    }

    public void setOverwrite(Boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public Boolean getSaveToDB()
    {
        return saveToDB;
    }

    public void setSaveToDB(Boolean saveToDB)
    {
        this.saveToDB = saveToDB;
    }

    public Boolean getNotify()
    {
        return notify;
    }

    public void setNotify(Boolean notify)
    {
        this.notify = notify;
    }

    public AttributeListValue getEmailAddresses()
    {
        return emailAddresses;
    }

    public void setEmailAddresses(AttributeListValue emailAddresses)
    {
        this.emailAddresses = emailAddresses;
    }

    public AttributeListValue getExportDirectories()
    {
        return exportDirectories;
    }

    public void setExportDirectories(AttributeListValue exportDirectories)
    {
        this.exportDirectories = exportDirectories;
    }
}
