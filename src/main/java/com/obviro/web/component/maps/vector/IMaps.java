/*
 * Holds the string keys shared by the map classes: the JS_ names become property names in the JSON
 * options handed to the map script, and the PROP_ names key entries in the settings map.
 */
package com.obviro.web.component.maps.vector;

/**Interface for constant definitions for Maps properties and values
 * 
 *
 */
public interface IMaps {

	public static final String JS_MAPID = "mapId";
	public static final String JS_MAPNAME = "name";
	public static final String JS_TRANSPARENT = "transparent";
	public static final String JS_XML = "xml";
	public static final String JS_DATA = "data";
	public static final String JS_HIDDEN = "hiddenId";
	
	
	public static final String PROP_PROJECTION = "projection";
	public static final String PROP_REDRAW = "redraw";
	public static final String PROP_COLOR_SOLID = "color_solid";
	public static final String PROP_COLOR_LIGHT = "color_light";
	public static final String PROP_COLOR_HOVER = "color_hover";
}
