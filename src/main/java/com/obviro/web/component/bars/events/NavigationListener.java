/*
 * Callback that NavigationEvent.processListener invokes on each listener it accepts, passing
 * itself.
 */
package com.obviro.web.component.bars.events;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

public interface NavigationListener extends FacesListener {
	public void processUpdateRequest(NavigationEvent navigationEvent) throws AbortProcessingException;
}
