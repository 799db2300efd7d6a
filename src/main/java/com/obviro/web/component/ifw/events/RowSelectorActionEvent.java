/*
 * Subclasses the ICEfaces RowSelectorActionEvent, and its single constructor only passes the
 * source component to the parent.
 */
package com.obviro.web.component.ifw.events;

import javax.faces.component.UIComponent;

public class RowSelectorActionEvent extends com.icesoft.faces.component.ext.RowSelectorActionEvent {
	private static final long serialVersionUID = 1L;

	public RowSelectorActionEvent(UIComponent component) {
		super(component);
	}

}
