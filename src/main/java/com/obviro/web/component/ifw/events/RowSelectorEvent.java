/*
 * Subclasses the ICEfaces RowSelectorEvent, and its constructor forwards the component, row index
 * and selected flag to the parent unchanged.
 */
package com.obviro.web.component.ifw.events;

import javax.faces.component.UIComponent;

public class RowSelectorEvent extends com.icesoft.faces.component.ext.RowSelectorEvent {

	private static final long serialVersionUID = 1L;

	public RowSelectorEvent(UIComponent uiComponent, int row, boolean selected) {
		super(uiComponent, row, selected);
	}

}
