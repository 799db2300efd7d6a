package com.obviro.synergy.dm.common;

import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.synergy.persistence.Store;

/**
 * The global application settings in the {@link Store}.
 */
public class AppSettingsService implements IAppSettingsService {

    static final String TABLE = "AppSettings";
    static final String GLOBAL = "global";

    @Override
    public AppSettings getGlobalSettings() {
        // With nothing stored yet, this is null.
        AppSettings settings = Store.get(TABLE, GLOBAL);
        // The new empty settings are not stored until updateGlobalSettings is called.
        return settings != null ? settings : new AppSettings();
    }

    @Override
    public void updateGlobalSettings(AppSettings settings) {
        Store.put(TABLE, GLOBAL, settings);
    }
}
