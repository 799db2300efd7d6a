/*
 * Contract for one vector map: its map file, TL and BR longitude and latitude as strings, three
 * zoom percentages and a definition path prefix, plus two root-path constants.
 */
package com.obviro.web.component.maps.vector.config;

public interface IMapDefinition
{
	public static final String MAP_ROOT_DIR = "maps/";

	public static final String DEF_ROOT_DIR = "/definitions/maps/";

	public String getMapFile();

	public String getTL_Longitude();

	public String getTL_Latitude();

	public String getBR_Longitude();

	public String getBR_Latitude();

	public double getZoom_Percent();

	public double getZoomX_Percent();

	public double getZoomY_Percent();

	public String getPathPrefix();
}
