package com.obviro.nvsi.netrestore;

/**
 * Shared definitions of the configuration files kept by the backups.
 */
public interface IConfigFileDefs
{
    /**
     * The attributes of a configuration file shown in its summary lists.
     */
    String[] NR_CONFIG_ATTRIBUTES = { "NR_Config_ProjectName", "NR_Config_Type", "NR_Config_FileName",
        "NR_Config_DateStored", "NR_Config_Version" };
}
