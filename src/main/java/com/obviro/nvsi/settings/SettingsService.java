package com.obviro.nvsi.settings;

import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.settings.model.SMTPSettings;

import java.io.Serializable;

/**
 * Settings the server keeps, one object per kind of settings.
 */
public interface SettingsService
{
    /**
     * The stored settings of the given kind, or the kind's defaults when none are stored.
     */
    <T extends Serializable> T get(Class<T> type);

    /**
     * Only SMTP settings have a save method; get reads any kind.
     */
    BaseOutParams save(SMTPSettings settings);
}
