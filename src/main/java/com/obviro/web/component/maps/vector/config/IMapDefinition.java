package com.obviro.web.component.maps.vector.config;

/**
 * Describes one vector map: its movie file, the top-left and bottom-right corner coordinates as
 * strings, zoom percentages and a definition path prefix.
 */
public abstract interface IMapDefinition
{
	public static final String MAP_ROOT_DIR = "maps/";

	public static final String DEF_ROOT_DIR = "/definitions/maps/";

	public abstract String getMapFile();

	public abstract String getTL_Longitude();

	public abstract String getTL_Latitude();

	public abstract String getBR_Longitude();

	public abstract String getBR_Latitude();

	public abstract double getZoom_Percent();

	public abstract double getZoomX_Percent();

	public abstract double getZoomY_Percent();

	public abstract String getPathPrefix();
}
