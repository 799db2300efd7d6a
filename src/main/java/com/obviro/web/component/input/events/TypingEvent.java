/*
 * Faces event carrying one flag, whether the user is typing in the source component; it accepts
 * every listener but delivers nothing to them.
 */
package com.obviro.web.component.input.events;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class TypingEvent extends FacesEvent{

	private static final long serialVersionUID = -3422430408840038845L;
	boolean isTyping;

	public TypingEvent(UIComponent c, boolean isTyping){
		super(c);
		this.isTyping = isTyping;
	}

	@Override
	public boolean isAppropriateListener(FacesListener listener)
	{
		return true;
	}

	/**
	 * No listener is invoked here; consumers read isTyping directly.
	 */
	@Override
	public void processListener(FacesListener listener)
	{
		//Empty Implementation
	}

	public boolean isTyping(){
		return isTyping;
	}

}
