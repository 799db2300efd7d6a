package com.obviro.nvcore.registry.locator;

/**
 * Finds the administrator of a site.
 */
public interface ISiteAdminLocator {

    /**
     * @return the user id of the site's administrator, or 0 or less when there is none
     */
    long findAdminIdForSiteId(long siteId);
}
