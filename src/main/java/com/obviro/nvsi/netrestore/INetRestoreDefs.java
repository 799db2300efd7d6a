package com.obviro.nvsi.netrestore;

/**
 * Shared definitions of the backup, restore and deploy area.
 */
public interface INetRestoreDefs
{
    /**
     * How firmware is got from a supplier: downloaded by the server, or from the supplier's web
     * site by the user.
     */
    enum FirmwareSupplierType
    {
        /**
         * IOSImage.getFirmwareSuppliers groups the suppliers by these two values.
         */
        BackendAutoDownload, NavigateToWebsiteURL
    }
}
