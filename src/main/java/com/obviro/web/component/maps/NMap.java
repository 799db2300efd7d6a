package com.obviro.web.component.maps;

import com.obviro.web.component.maps.vo.MapProvider;

/**
 * A map drawn with the Nokia maps script.
 */
public class NMap extends UIMap {

	/**
	 * The renderer includes the Nokia script for this provider and passes "NOKIA" to the client
	 * script.
	 */
	@Override
	public MapProvider getProvider() {
		return MapProvider.NOKIA;
	}
}
