package com.obviro.web.component.maps.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * The user drew a link on the map between two points. Delivered to the map's link create listener
 * method.
 */
public class LinkCreateEvent extends FacesEvent {

	private static final long serialVersionUID = 5170981330741190937L;

	private final double startLatitude;
	private final double startLongitude;
	private final double endLatitude;
	private final double endLongitude;

	public LinkCreateEvent(UIComponent component, double startLatitude, double startLongitude, double endLatitude,
			double endLongitude) {
		super(component);
		this.startLatitude = startLatitude;
		this.startLongitude = startLongitude;
		this.endLatitude = endLatitude;
		this.endLongitude = endLongitude;
	}

	/**
	 * These underscored getters make the bean properties start_latitude, start_longitude,
	 * end_latitude and end_longitude, which is how expressions refer to them. Renaming a getter
	 * renames its property.
	 */
	public double getStart_latitude() {
		return startLatitude;
	}

	public double getStart_longitude() {
		return startLongitude;
	}

	public double getEnd_latitude() {
		return endLatitude;
	}

	public double getEnd_longitude() {
		return endLongitude;
	}

	/**
	 * The map hands the event to its bound listener method, not to FacesListeners.
	 */
	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		// Returning false means the standard broadcast never calls processListener on any attached
		// listener, because processListener would throw.
		return false;
	}

	@Override
	public void processListener(FacesListener listener) {
		throw new UnsupportedOperationException("LinkCreateEvent goes to the map's listener method");
	}
}
