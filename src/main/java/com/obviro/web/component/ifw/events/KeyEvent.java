/*
 * Subclasses the ICEfaces KeyEvent, and its one constructor hands the component and request map
 * straight to the parent.
 */
package com.obviro.web.component.ifw.events;

import java.util.Map;

import javax.faces.component.UIComponent;

public class KeyEvent extends com.icesoft.faces.component.ext.KeyEvent {
	private static final long serialVersionUID = 1L;

	public KeyEvent(UIComponent uiComponent, Map requestMap) {
		super(uiComponent, requestMap);
	}
}
