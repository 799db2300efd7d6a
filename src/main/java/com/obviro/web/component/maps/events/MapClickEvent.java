package com.obviro.web.component.maps.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * The map itself (not a marker) was clicked at the given position. Delivered to the map's click
 * listener method.
 */
public class MapClickEvent extends FacesEvent {

	private static final long serialVersionUID = -1903470713826355101L;

	private final double latitude;
	private final double longitude;

	public MapClickEvent(UIComponent component, double latitude, double longitude) {
		super(component);
		this.latitude = latitude;
		this.longitude = longitude;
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
		// This is reached only if something bypasses isAppropriateListener.
		throw new UnsupportedOperationException("MapClickEvent goes to the map's listener method");
	}
}
