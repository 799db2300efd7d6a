/*
 * Enum implementation of IMapDefinition that holds the fixed settings of each map and has the
 * single entry USA. The constructor stores its arguments unchanged. Two getters add a root path in
 * front, so USA yields the map file maps/usa_mercator.swf and the path prefix
 * /definitions/maps/usa_.
 */
package com.obviro.web.component.maps.vector.config;

public enum MapTypes implements IMapDefinition
{
	/**
	 * Argument order differs from field order: the file comes first, then the prefix, then TL
	 * longitude and latitude, BR longitude and latitude, and finally the three zoom values.
	 */
	USA("usa_mercator.swf", "usa_", "-178.244751", "71.455555", "-66.936676",
			"18.96519", 185D, -81.58D, -87.59D);

	final String mapFile;
	final String tl_long;
	final String tl_lat;
	final String br_long;
	final String br_lat;
	final double zoom;
	final double zoom_x;
	final double zoom_y;
	final String prefix;

	private MapTypes(String mf, String prefix, String tl_x, String tl_y,
			String br_x, String br_y, double zm, double zm_x, double zm_y)
	{
		this.mapFile = mf;
		this.prefix = prefix;
		this.tl_long = tl_x;
		this.tl_lat = tl_y;
		this.br_long = br_x;
		this.br_lat = br_y;
		this.zoom = zm;
		this.zoom_x = zm_x;
		this.zoom_y = zm_y;
	}

	public String getMapFile()
	{
		// Prepends the same text as MAP_ROOT_DIR, e.g. usa_mercator.swf becomes
		// maps/usa_mercator.swf.
		return "maps/" + this.mapFile;
	}

	public String getTL_Longitude()
	{
		return this.tl_long;
	}

	public String getTL_Latitude()
	{
		return this.tl_lat;
	}

	public String getBR_Longitude()
	{
		return this.br_long;
	}

	public String getBR_Latitude()
	{
		return this.br_lat;
	}

	public double getZoom_Percent()
	{
		return this.zoom;
	}

	public double getZoomX_Percent()
	{
		return this.zoom_x;
	}

	public double getZoomY_Percent()
	{
		return this.zoom_y;
	}

	public String getPathPrefix()
	{
		// Prepends the same text as DEF_ROOT_DIR, so USA gives /definitions/maps/usa_.
		return "/definitions/maps/" + this.prefix;
	}
}
