package com.obviro.web.component.common.events;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

/**
 * Listener interface for notifying a given bean that an update should happen on
 * the page.
 */
public interface UpdateIntervalListener extends FacesListener {
	/**
	 * An update has been requested for the page.
	 * 
	 * @param updateRequestEvent
	 * @throws AbortProcessingException
	 */
	void processUpdateRequest(UpdateRequestEvent updateRequestEvent) throws AbortProcessingException;
}
