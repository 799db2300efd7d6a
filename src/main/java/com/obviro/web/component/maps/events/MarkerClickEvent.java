package com.obviro.web.component.maps.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * A marker of a UIMap was clicked: the marker's id and position. Delivered to the map's marker click
 * listener method.
 */
public class MarkerClickEvent extends FacesEvent {

	private static final long serialVersionUID = 2204187036467442162L;

	private final int id;
	private final double latitude;
	private final double longitude;

	public MarkerClickEvent(UIComponent component, int id, double latitude, double longitude) {
		super(component);
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * This is the marker's numeric id (MapMarker.getId), not its entity id.
	 */
	public int getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The map hands the event to its bound listener method, not to FacesListeners.
	 */
	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		// Returning false means the standard broadcast never calls processListener on an attached
		// FacesListener.
		return false;
	}

	@Override
	public void processListener(FacesListener listener) {
		throw new UnsupportedOperationException("MarkerClickEvent goes to the map's listener method");
	}
}
