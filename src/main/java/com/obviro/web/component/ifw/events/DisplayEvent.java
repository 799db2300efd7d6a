/*
 * Subclasses the ICEfaces DisplayEvent. Each of its four constructors passes its arguments
 * unchanged to the matching parent constructor. Callers can give only the component, or add a
 * target, a context value and a visible flag.
 */
package com.obviro.web.component.ifw.events;

import javax.faces.component.UIComponent;

public class DisplayEvent extends com.icesoft.faces.component.DisplayEvent {
	private static final long serialVersionUID = 1L;

	public DisplayEvent(UIComponent component) {
		super(component);
	}

	public DisplayEvent(UIComponent component, UIComponent target) {
		super(component, target);
	}

	public DisplayEvent(UIComponent component, UIComponent target, Object contextValue) {
		super(component, target, contextValue);
	}

	public DisplayEvent(UIComponent component, UIComponent target, Object contextValue, boolean visible) {
		super(component, target, contextValue, visible);
	}
}
