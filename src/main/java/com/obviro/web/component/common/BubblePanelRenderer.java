/*
 * Renders a BubblePanel as one div in the ICEfaces DOM: encodeBegin creates the root element on
 * first render, and encodeChildren sets its class from the panel's color and pointer, sets its id,
 * and renders each child inside it.
 */
package com.obviro.web.component.common;

import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class BubblePanelRenderer extends DomBasicRenderer {
	
	static final String ROOT_SC = "aui-widget aui-component aui-overlay aui-overlaycontext aui-overlaycontextpanel aui-widget-positioned aui-widget-stacked";
	static final String CONTENT_SC = "aui-overlay-content aui-overlaycontext-content aui-overlaycontextpanel-contentaui-tooltip-content aui-widget-stdmod aui-state-default ";
	static final String BD_SC = "aui-widget-bd";
	static final String PNT_SC = "aui-state-default aui-overlaycontextpanel-pointer";	
	static final String PNT_IN_SC = "aui-overlaycontextpanel-pointer-inner";

	/**
	 * Returning true makes JSF call encodeChildren rather than rendering the children itself.
	 */
	public boolean getRendersChildren() {
		return true;
	}

	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		// The root div is created only on the first render; later renders reuse the existing DOM
		// context.
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, uiComponent);
		}
	}		
	
	
	
	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.getDOMContext(facesContext, uiComponent);		
		BubblePanel bubble = (BubblePanel) uiComponent;
		// Only BOTTOM_LEFT yields bubble-left; every other position, the centered ones included,
		// yields bubble-right.
		String position = bubble.getPointer() == BubblePanel.PointerPos.BOTTOM_LEFT ? " bubble-left":" bubble-right";
		Element root = (Element) domContext.getRootNode();
		// For example, a MINT panel pointing bottom-right gets the class bubble mint bubble-right.
		root.setAttribute("class", "bubble "+bubble.getColor().getStyleClass()+position);
		// Overwrites the id set by setRootElementId with one that ComponentUtils derives from the
		// component and cnt.
		root.setAttribute("id", ComponentUtils.getClientId(facesContext, bubble,"cnt"));
		for (Iterator it = bubble.getChildren().iterator(); it.hasNext();) {
			UIComponent c = (UIComponent) it.next();
			// The cursor is reset to the root before each child so every child is placed directly
			// under the div rather than inside the previous one.
			domContext.setCursorParent(root);
			CustomComponentUtils.renderChild(facesContext, c);
		}		
	}
	
	/**
	 * Maps each pointer position to an arrow style class; BOTTOM_LEFT reaches the default branch
	 * and gets the bottom-left class.
	 */
	protected String getPointerStyleClass(BubblePanel.PointerPos position) {
		switch (position) {
			case BOTTOM_CENTER:
				return "aui-overlaycontextpanel-arrow-bc";		
			case BOTTOM_RIGHT:
				return "aui-overlaycontextpanel-arrow-br";		
			case LEFT_CENTER:
				return "aui-overlaycontextpanel-arrow-lc";		
			case RIGHT_CENTER:
				return "aui-overlaycontextpanel-arrow-rc";		
			default:
				return "aui-overlaycontextpanel-arrow-bl";		
		}
	}	

}
