/*
 * Listener contract that AccordionClickEvent delivers to through processItemSelect.
 */
package com.obviro.web.component.accordion;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

public interface AccordionClickListener extends FacesListener {
	
	public void processItemSelect(AccordionClickEvent event) throws AbortProcessingException; 
}
