/*
 * Renders an IFrameComponent as an iframe element through an ICEfaces DOMContext. The iframe is
 * created and given its id only on the first encode, while width, height, src, frameborder and
 * scrolling are rewritten on every encode, so later component changes update the same node.
 */
package com.obviro.web.component.common;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class IFrameRenderer extends DomBasicRenderer {
	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		IFrameComponent component = (IFrameComponent) uiComponent;

		// The id is set only when the node is first created; for a client id of "f:v" it becomes
		// "f:v:ifrm".
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("iframe");
			domContext.setRootNode(root);
			root.setAttribute("id", createId(uiComponent, "ifrm"));
		}

		Element root = (Element) domContext.getRootNode();
		root.setAttribute("width", component.getWidth());
		root.setAttribute("height", component.getHeight());
		root.setAttribute("src", component.getURL());
		// getBool maps the flags to "yes" or "no", so a false flag is written as "no".
		root.setAttribute("frameborder", getBool(component.isFrameBorderEnabled()));
		root.setAttribute("scrolling", getBool(component.isScrollingEnabled()));
	}

	private String createId(UIComponent component, String id) {
		return component.getClientId(FacesContext.getCurrentInstance()) + ':' + id;
	}

	private String getBool(boolean value) {
		if (value) {
			return "yes";
		} else {
			return "no";
		}
	}

	public boolean getRendersChildren() {
		return false;
	}
}
