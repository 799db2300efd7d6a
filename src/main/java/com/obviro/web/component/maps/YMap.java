package com.obviro.web.component.maps;

import com.obviro.web.component.maps.vo.MapProvider;

/**
 * A map drawn with the Yahoo maps script.
 */
public class YMap extends UIMap {

	/**
	 * getProviderScript returns no library for YAHOO; only the provider name reaches the client
	 * script.
	 */
	@Override
	public MapProvider getProvider() {
		return MapProvider.YAHOO;
	}
}
