package com.obviro.nvsi.configure.model;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The result of asking what can be configured on a device.
 */
public class ConfigureParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; holds the device, its driver and the services that can be configured on it.
     */
    private ConfigurationData data;

    public ConfigurationData getData()
    {
        return data;
    }

    public void setData(ConfigurationData data)
    {
        this.data = data;
    }
}
