package com.obviro.web.component.maps;

import com.obviro.web.component.maps.vo.MapProvider;

/**
 * A map drawn with the Google maps script.
 */
public class GMap extends UIMap {

	/**
	 * The renderer includes the Google script for this provider and passes "GOOGLE" to the client
	 * script.
	 */
	@Override
	public MapProvider getProvider() {
		return MapProvider.GOOGLE;
	}
}
