package com.obviro.web.component.layout.tabset;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

/**
 * Told when another tab of a PanelTabSet is selected.
 */
public interface TabChangeListener extends FacesListener {

	/**
	 * Throwing AbortProcessingException stops the event from reaching the remaining listeners.
	 */
	void processTabChange(TabChangeEvent event) throws AbortProcessingException;
}
