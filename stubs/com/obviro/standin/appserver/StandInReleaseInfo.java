// Stand-in for the application server's release information (IReleaseInfo): what the stand-in is and the services it serves.
package com.obviro.standin.appserver;

import com.obviro.nvsi.core.IReleaseInfo;
import com.obviro.nvsi.core.model.ReleaseInfoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The package is the stand-in itself; its components are the service interfaces it serves.
 */
public class StandInReleaseInfo implements IReleaseInfo
{
    static final String PACKAGE = "Application server stand-in";

    private final List<String> services;

    /**
     * @param services the names of the interfaces served, filled as the server starts
     */
    StandInReleaseInfo(List<String> services)
    {
        this.services = services;
    }

    public String getPackageName()
    {
        return PACKAGE;
    }

    public ReleaseInfoDTO getServerProducts()
    {
        ReleaseInfoDTO info = new ReleaseInfoDTO();
        info.packageDescription = PACKAGE;
        synchronized (services)
        {
            info.components = new ArrayList<String>(services);
        }
        return info;
    }
}
