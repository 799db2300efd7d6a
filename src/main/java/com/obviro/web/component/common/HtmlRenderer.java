/*
 * Renders an HtmlComponent as a DOM element named by its tag, copying its style and class, then
 * filling it with its rendered children or, when it has none, with its text node, which is either
 * queued as a JavaScript call or appended as text.
 */
package com.obviro.web.component.common;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class HtmlRenderer extends DomBasicRenderer {

	public HtmlRenderer() {
	}

	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		HtmlComponent component = (HtmlComponent) uiComponent;

		/*
		 * create style and class attributes
		 */
		if (!domContext.isInitialized()) {	
			// The element is created once, while class and style below are reapplied on every
			// render; a later null value leaves the earlier attribute in place.
			Element root = domContext.createRootElement(component.getTag());	
			domContext.setRootNode(root);
			setRootElementId(facesContext,root,uiComponent);
		}
		Element root = (Element) domContext.getRootNode();
		if (component.getStyleClass() != null) {
			root.setAttribute("class", component.getStyleClass());
		}
		if (component.getStyle() != null) {
			root.setAttribute("style", component.getStyle());
		}
	}

	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		HtmlComponent component = (HtmlComponent) uiComponent;
		DOMContext domContext = DOMContext.getDOMContext(facesContext, component);
		
		Element root = (Element)domContext.getRootNode();
		// Existing content is cleared first so a rerender replaces it instead of appending a
		// second copy.
		DOMContext.removeChildren(root);

		if (component.getChildCount() > 0) {
			for (UIComponent c : component.getChildren()) {
				// access to the Document root node
				domContext.setCursorParent(root);				
				// The cursor is reset to the root before each child so every child lands directly
				// under this element.
				encodeParentAndChildren(facesContext, c);
			}
		} else if (component.getTextNode() != null) {
			// With invokeJS the text is queued as a script call instead of being shown, and any
			// error raised while queuing is swallowed.
			if (component.invokeJS) {
				try {
					JavascriptContext.addJavascriptCall(facesContext, component.getTextNode());
				} catch (Throwable t) {

				}
			} else {
				root.appendChild(domContext.createTextNode(component.getTextNode()));
			}
		}
		// Moves the DOM cursor past this element once its content is written.
		domContext.stepOver();
	}

	@Override
	public boolean getRendersChildren() {
		return true;
	}

}
