package com.obviro.nvsi.license;

import com.obviro.nvsi.transport.ReturnParams;

import java.util.Date;

/**
 * The licences registered on the application server. The server decides what a licence allows;
 * this interface only reads and registers licences.
 */
public interface ILicenseService
{
    /**
     * The registered licences and, when the licences count managed resources, their use.
     */
    LicenseParams getAllLicenses();

    /**
     * The state of the licence the product runs under: expiry, notices and warning level.
     */
    LicenseInfo getLicenseSummary();

    /**
     * Reads the licence file at the URL without registering it.
     */
    LicenseScanInfo scanLicense(String url);

    /**
     * Registers the licences of the file at the URL; with an activation date they start then
     * (extending the current ones), without one they add to the current ones.
     */
    ReturnParams addLicenseFromUrl(String url, Date activationDate);
}
