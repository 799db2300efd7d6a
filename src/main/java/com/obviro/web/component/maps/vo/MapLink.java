package com.obviro.web.component.maps.vo;

import com.obviro.web.component.style.WebColor;

import java.io.Serializable;

/**
 * A line drawn on a map between two points, with its width in pixels and colour.
 */
public class MapLink implements Serializable {

	private static final long serialVersionUID = -4420731873404870512L;

	private final String id;
	private final String title;
	private final String description;
	private final double startLatitude;
	private final double startLongitude;
	private final double endLatitude;
	private final double endLongitude;
	private final int width;
	/**
	 * Only the colour can change after construction; every other field is final.
	 */
	private WebColor color;

	/**
	 * Nothing is checked: coordinates, width and colour are stored as given, and a null colour or
	 * id is accepted.
	 */
	public MapLink(String id, String title, String description, double startLatitude, double startLongitude,
			double endLatitude, double endLongitude, int width, WebColor color) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.startLatitude = startLatitude;
		this.startLongitude = startLongitude;
		this.endLatitude = endLatitude;
		this.endLongitude = endLongitude;
		this.width = width;
		this.color = color;
	}

	/**
	 * The id here is a String, unlike the int id of MapMarker.
	 */
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public int getWidth() {
		return width;
	}

	public WebColor getColor() {
		return color;
	}

	public void setColor(WebColor color) {
		this.color = color;
	}
}
