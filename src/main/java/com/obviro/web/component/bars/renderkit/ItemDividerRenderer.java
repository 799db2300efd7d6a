/*
 * Renders a divider as a span with class ui-divider and any style from the component, holding an
 * inner span with class ui-icon-divider. It encodes no children.
 */
package com.obviro.web.component.bars.renderkit;

import com.obviro.web.component.bars.ItemDivider;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class ItemDividerRenderer extends DomBasicRenderer {

	// constants
	static final String C_ROOT = "ui-divider";
	static final String C_IMAGE = "ui-icon-divider";
	
	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
		validateParameters( facesContext, uiComponent, null );

		DOMContext domContext =
				DOMContext.attachDOMContext( facesContext, uiComponent );
		// The root span is created only on the first render; later renders reuse it and set its id
		// and class again.
		if (!domContext.isInitialized()) {          		
			Element root = domContext.createElement("span");	// root Element is a 'span'
			domContext.setRootNode(root);
		}

		Element root = (Element)domContext.getRootNode(); 
		setRootElementId(facesContext,root,uiComponent);
		root.setAttribute("class", C_ROOT);
		
		ItemDivider divider = (ItemDivider)uiComponent;
		
		if(divider.getStyle() != null)
			root.setAttribute("style", divider.getStyle());

		Element img = domContext.createElement("span");
		// The inner span's id appends ":dvd" to the client id, for example "bar:d1:dvd".
		img.setAttribute("id", uiComponent.getClientId(facesContext)+':'+"dvd");
		img.setAttribute("class", C_IMAGE);

		root.appendChild(img);
	}

	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
		// I don't have children..
	}

	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
		validateParameters( facesContext, uiComponent, null );
	} 

	/**
	 * Because this returns true and encodeChildren is empty, any children placed under a divider
	 * are never encoded.
	 */
	public boolean getRendersChildren() {
		return true;
	}	
}
