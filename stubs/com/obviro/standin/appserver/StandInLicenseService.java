// Stand-in for the application server's licence service (ILicenseService): it always refuses; no licence is valid and none is registered.
package com.obviro.standin.appserver;

import com.obviro.nvsi.license.ILicenseService;
import com.obviro.nvsi.license.License;
import com.obviro.nvsi.license.LicenseInfo;
import com.obviro.nvsi.license.LicenseParams;
import com.obviro.nvsi.license.LicenseScanInfo;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Date;

/**
 * The stand-in holds no licence and accepts none: the list of licences is empty, the summary says
 * the product is not licensed (at the most urgent warning), a licence file reads as holding no
 * licence, and registering one fails.
 */
public class StandInLicenseService implements ILicenseService
{
    static final String UNLICENSED = "No valid licence is registered";

    public LicenseParams getAllLicenses()
    {
        LicenseParams p = new LicenseParams();
        p.setModel(new ArrayList<License>());
        return p;
    }

    public LicenseInfo getLicenseSummary()
    {
        LicenseInfo info = new LicenseInfo();
        info.setExpires(true);
        info.setExpireDate(null);
        info.setRemainingDays(0);
        info.setLicenseTypeSummary("Unlicensed");
        info.setLicenseNotice(UNLICENSED);
        info.setThresholdSeverity(Integer.valueOf(3));
        return info;
    }

    public LicenseScanInfo scanLicense(String url)
    {
        LicenseScanInfo scan = new LicenseScanInfo();
        scan.setLicenses(new ArrayList<License>());
        scan.setAlreadyRegisteredLicenses(new ArrayList<License>());
        scan.setLicenseTypes(0);
        return scan;
    }

    public ReturnParams addLicenseFromUrl(String url, Date activationDate)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setError(NVSError.create(NVSErrorType.VALIDATION, "The licence is not valid: " + UNLICENSED.toLowerCase()));
        return p;
    }
}
