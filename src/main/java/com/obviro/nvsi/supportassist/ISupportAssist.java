package com.obviro.nvsi.supportassist;

import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ValidationParams;

/**
 * The settings of the integration with the vendor's support and warranty services.
 */
public interface ISupportAssist
{
    SupportAssistConfigData getSupportAssistConfigs();

    ModificationParams saveSupportAssistConfigs(SupportAssistConfigData config);

    /**
     * Tries to reach the support services through the given proxy.
     */
    ValidationParams testProxyServerConfigs(String host, String protocol, Integer port, String user, String password);
}
