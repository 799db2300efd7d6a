/*
 * Action event that carries the id of the accordion item that was clicked, as read by
 * AccordionRenderer.decode from the request parameters.
 */
package com.obviro.web.component.accordion;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesListener;

public class AccordionClickEvent extends ActionEvent{
	private static final long serialVersionUID = -4871675901290415799L;
	private String id;
	
	public AccordionClickEvent(UIComponent component, String id){		
		super(component);
		this.id = id;
	}
	
	/**
	 * Restricting delivery to AccordionClickListener is what keeps the cast in processListener
	 * from failing.
	 */
	public boolean isAppropriateListener(FacesListener listener){
		return (listener instanceof AccordionClickListener);
	}
	
	public void processListener(FacesListener listener){
		((AccordionClickListener)listener).processItemSelect(this);
	}

	public String getId() {
		return id;
	}

}
