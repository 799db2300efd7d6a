package com.obviro.nvsi.license;

import java.io.Serializable;
import java.util.Date;

/**
 * The state of the licence the product runs under, as the server works it out. Until the server
 * says otherwise the licence counts as expiring.
 */
public class LicenseInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 0 until set.
     */
    private int type;
    private String licenseTypeSummary;
    private String licenseNotice;
    /**
     * Starts true. The other fields keep Java defaults until the server fills them in: type 0,
     * remainingDays 0, strings null.
     */
    private boolean expires = true;
    private Date expireDate;
    /**
     * Stored as given, not worked out from expireDate, so the two disagree if only one is set.
     */
    private int remainingDays;
    /**
     * An Integer, not an int, so null (no warning) stays distinct from 0.
     */
    private Integer thresholdSeverity;
    private boolean licenseNotForResale;

    /**
     * The kind of licence (e.g. 1 for a trial).
     */
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getLicenseTypeSummary()
    {
        return licenseTypeSummary;
    }

    public void setLicenseTypeSummary(String licenseTypeSummary)
    {
        this.licenseTypeSummary = licenseTypeSummary;
    }

    public String getLicenseNotice()
    {
        return licenseNotice;
    }

    public void setLicenseNotice(String licenseNotice)
    {
        this.licenseNotice = licenseNotice;
    }

    public boolean isExpires()
    {
        return expires;
    }

    public void setExpires(boolean expires)
    {
        this.expires = expires;
    }

    public Date getExpireDate()
    {
        return expireDate;
    }

    public void setExpireDate(Date expireDate)
    {
        this.expireDate = expireDate;
    }

    public int getRemainingDays()
    {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays)
    {
        this.remainingDays = remainingDays;
    }

    /**
     * How urgent the expiry warning is (0 none, higher more urgent), or null when there is none.
     */
    public Integer getThresholdSeverity()
    {
        return thresholdSeverity;
    }

    public void setThresholdSeverity(Integer thresholdSeverity)
    {
        this.thresholdSeverity = thresholdSeverity;
    }

    public boolean isLicenseNotForResale()
    {
        return licenseNotForResale;
    }

    public void setLicenseNotForResale(boolean licenseNotForResale)
    {
        this.licenseNotForResale = licenseNotForResale;
    }
}
