package com.obviro.nvsi.license;

import java.io.Serializable;
import java.util.List;

/**
 * What a licence file holds, read before it is registered: its licences that are new, those
 * already registered, and the kinds of licence it has (0 when it has no licence counting
 * managed resources).
 */
public class LicenseScanInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both lists start null, not empty, unlike the lists of the user classes, so readers must
     * check for null.
     */
    private List<License> licenses;
    private List<License> alreadyRegisteredLicenses;
    /**
     * 0 until set, which also reads as having no licence that counts managed resources.
     */
    private int licenseTypes;

    public List<License> getLicenses()
    {
        return licenses;
    }

    public void setLicenses(List<License> licenses)
    {
        this.licenses = licenses;
    }

    public List<License> getAlreadyRegisteredLicenses()
    {
        return alreadyRegisteredLicenses;
    }

    public void setAlreadyRegisteredLicenses(List<License> alreadyRegisteredLicenses)
    {
        this.alreadyRegisteredLicenses = alreadyRegisteredLicenses;
    }

    public int getLicenseTypes()
    {
        return licenseTypes;
    }

    public void setLicenseTypes(int licenseTypes)
    {
        this.licenseTypes = licenseTypes;
    }
}
