package com.obviro.web.component.maps.vo;

import java.io.Serializable;

/**
 * A point shown on a map: title, position and the alarm severity that colours its pin. A marker
 * standing for an entity also carries the entity's id and type, and the numeric id that the map sends
 * back when the marker is clicked.
 */
public class MapMarker implements Serializable {

	private static final long serialVersionUID = 6046376592733619342L;

	private int id;
	private String title;
	private String entityId;
	private String entityType;
	private double latitude;
	private double longitude;
	private int severity;

	/**
	 * A marker built this way keeps id 0 and a null entity id and entity type.
	 */
	public MapMarker(String title, double latitude, double longitude, int severity) {
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
		this.severity = severity;
	}

	/**
	 * This delegates to the plain constructor for title, position and severity, then adds the
	 * entity fields and the id sent back on click.
	 */
	public MapMarker(int id, String title, String entityId, String entityType, double latitude, double longitude,
			int severity) {
		this(title, latitude, longitude, severity);
		this.id = id;
		this.entityId = entityId;
		this.entityType = entityType;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * Severity is the only field with a setter, so a marker's pin colour can be updated in place
	 * while its position stays fixed.
	 */
	public void setSeverity(int severity) {
		this.severity = severity;
	}

	@Override
	public String toString() {
		// The entity id and entity type are left out of this text.
		return "MapMarker [id=" + id + ", title=" + title + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", severity=" + severity + "]";
	}
}
