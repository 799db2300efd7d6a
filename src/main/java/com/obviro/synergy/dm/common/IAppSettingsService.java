package com.obviro.synergy.dm.common;

import com.obviro.synergy.dm.common.dto.AppSettings;

/**
 * The settings of the application that apply to every user.
 */
public interface IAppSettingsService {

    /**
     * @return a copy of the stored settings, to change and hand back to
     *         {@link #updateGlobalSettings(AppSettings)}
     */
    AppSettings getGlobalSettings();

    /**
     * Replaces all stored settings with the given ones, not just the changed keys.
     */
    void updateGlobalSettings(AppSettings settings);
}
