// Stand-in for the application server's support integration service (ISupportAssist): the integration settings it is given, kept in memory; it reaches no support service.
package com.obviro.standin.appserver;

import com.obviro.nvsi.supportassist.ISupportAssist;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

/**
 * The settings last saved (none saved yet: the defaults of {@link SupportAssistConfigData}, all
 * opted out). A proxy test answers that no support service was reached, since this server talks to
 * none.
 */
public class StandInSupportAssist implements ISupportAssist
{
    private SupportAssistConfigData settings = new SupportAssistConfigData();

    public synchronized SupportAssistConfigData getSupportAssistConfigs()
    {
        return StandInDiscoveryService.copy(settings);
    }

    public synchronized ModificationParams saveSupportAssistConfigs(SupportAssistConfigData config)
    {
        ModificationParams p = new ModificationParams();
        if (config == null)
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "No settings were given"));
        else
            settings = StandInDiscoveryService.copy(config);
        return p;
    }

    public ValidationParams testProxyServerConfigs(String host, String protocol, Integer port, String user, String password)
    {
        if (host == null || host.trim().isEmpty())
            return new ValidationParams(ValidationResultType.ERROR, "No proxy host was given");
        return new ValidationParams(ValidationResultType.ERROR, "No support service was reached through " + host
                + (port == null ? "" : ":" + port) + ": this server talks to none");
    }
}
