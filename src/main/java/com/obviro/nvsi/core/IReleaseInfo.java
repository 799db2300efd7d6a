package com.obviro.nvsi.core;

import com.obviro.nvsi.core.model.ReleaseInfoDTO;

/**
 * What the application server runs: its package and component versions.
 */
public interface IReleaseInfo
{
    String getPackageName();

    /**
     * Gives the package description, bridge version and components as public fields.
     */
    ReleaseInfoDTO getServerProducts();
}
