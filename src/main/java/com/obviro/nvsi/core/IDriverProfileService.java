package com.obviro.nvsi.core;

import com.obviro.nvsi.core.model.DriverProfile;
import com.obviro.nvsi.core.model.DriverProfileData;

import java.util.List;

/**
 * The device drivers installed on the application server.
 */
public interface IDriverProfileService
{
    List<DriverProfile> getProfiles();

    /**
     * Takes the owner code that DriverProfile compares by, as getProfiles lists them.
     */
    DriverProfileData getProfileData(String ownerCode);
}
