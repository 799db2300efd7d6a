/*
 * Captures the source item and holder, the target holder and its first child from a drag event, so
 * that swapPositions can exchange the items between holders.
 */
package com.obviro.web.component.util;

import com.icesoft.faces.component.dragdrop.DragEvent;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class DragDropContext {
	public UIComponent sourceItem;
	public UIComponent sourceHolder;
	public UIComponent targetItem;
	public UIComponent targetHolder;

	public static DragDropContext parseEvent(DragEvent e) {
		DragDropContext ddc = new DragDropContext();
		ddc.targetHolder = FacesContext.getCurrentInstance().getViewRoot().findComponent(e.getTargetClientId());
		ddc.targetItem = ddc.targetHolder.getChildren().get(0);
		ddc.sourceHolder = e.getComponent().getParent();
		ddc.sourceItem = e.getComponent();
		return ddc;
	}

	/**
	 * Runs only when all four are set; each holder is cleared and given the other's item, so any
	 * further children of either holder are dropped.
	 */
	public void swapPositions() {
		if ((sourceItem != null) && (targetItem != null) && (sourceHolder != null) && (targetHolder != null)) {
			sourceHolder.getChildren().clear();
			sourceHolder.getChildren().add(targetItem);
			targetHolder.getChildren().clear();
			targetHolder.getChildren().add(sourceItem);
		}
	}
}
