package com.obviro.netview.common;

import com.obviro.common.binder.Factory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.web.component.maps.vo.MapProvider;

/**
 * The map provider the administrator chose in the application settings (MapProviderSettings).
 */
public final class MapProviderManager {

	private static final Log LOG = LogFactory.getLog(MapProviderManager.class);

	/** Used when no provider, or an unknown one, is stored. */
	public static final MapProvider DEFAULT_PROVIDER = MapProvider.GOOGLE;

	private MapProviderManager() {
	}

	/**
	 * Reads the stored global settings on each call.
	 */
	public static MapProvider getCurrentProvider() {
		try {
			String name = Factory.getInstance(IAppSettingsService.class).getGlobalSettings()
					.getProperty(MapProvider.SETTINGS_KEY_MAP_TYPE);
			// valueOf throws IllegalArgumentException for an unknown name; the handler below turns
			// that into the default.
			return name != null ? MapProvider.valueOf(name) : DEFAULT_PROVIDER;
		} catch (RuntimeException e) {
			LOG.error("Map provider setting unreadable: " + e.getMessage());
			return DEFAULT_PROVIDER;
		}
	}
}
