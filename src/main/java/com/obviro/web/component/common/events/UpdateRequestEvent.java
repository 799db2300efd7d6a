/*
 * Event whose source is the given component. It is delivered only to UpdateIntervalListener
 * instances, and each one gets this event passed to processUpdateRequest.
 */
package com.obviro.web.component.common.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Notifies all listeners that the page should be updated.
 */
public class UpdateRequestEvent extends FacesEvent {
	private static final long serialVersionUID = -8206276898193058860L;

	public UpdateRequestEvent(UIComponent uiComponent) {
		super(uiComponent);
	}

	@Override
	public boolean isAppropriateListener(FacesListener facesListener) {
		// Other listener types are skipped, so the cast in processListener holds.
		return facesListener instanceof UpdateIntervalListener;
	}

	@Override
	public void processListener(FacesListener facesListener) {
		((UpdateIntervalListener) facesListener).processUpdateRequest(this);
	}

}
