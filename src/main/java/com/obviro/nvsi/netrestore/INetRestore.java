package com.obviro.nvsi.netrestore;

import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

/**
 * The configuration files the backups keep for each device, and their labels.
 */
public interface INetRestore
{
    /**
     * The newest configuration files of a device, at most the given number.
     */
    List<BeanEntity> getConfigs(int count, String equipmentOid);

    /**
     * The configuration files changed most recently, at most the given number.
     */
    List<BeanEntity> getTopConfigs(Integer count);

    /**
     * The configuration file of the device that carries the label.
     */
    ReturnParams getConfigBeanFor(String labelOid, String equipmentOid);

    /**
     * getConfigFile gives a file's content as text, so ask this first for a file that may not be
     * text.
     */
    boolean isConfigBinary(String configOid);

    /**
     * The text of a configuration file, as the result's token.
     */
    ReturnParams getConfigFile(String configOid);

    ReturnParams saveConfigFile(String configOid, String text);

    /**
     * Deletes several files in one call and gives one result for all of them.
     */
    ReturnParams deleteConfigFiles(List<String> configOids);

    ReturnParams getLabelEntities();

    ImportExportResult importConfigFile(String equipmentOid, String url);

    ImportExportResult exportConfigFile(String configOid, boolean isArchive);
}
