/*
 * Renders a composite input component as one div that wraps its first child. encodeBegin creates
 * the root div and gives it the component's id. encodeChildren then copies the style class and
 * inline style onto that div and renders the first child inside it. Because getRendersChildren
 * returns true, JSF calls encodeChildren instead of rendering each child itself.
 */
package com.obviro.web.component.composite.domain;

import com.obviro.web.component.composite.UIInputComposite;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicInputRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * 自定义组合组件Renderer
 */
public class CompositeRenderer extends DomBasicInputRenderer {

	public void encodeBegin(FacesContext facesContext,
			UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext,
				uiComponent);

		// When the DOM context was already initialized by an earlier render, the existing root is
		// kept and no second root is built.
		if (domContext.isInitialized()) {
			return;
		}

		Element root = domContext.createRootElement("div");
		domContext.setRootNode(root);
		setRootElementId(facesContext, root, uiComponent);
	}

	public void encodeChildren(FacesContext facesContext,
			UIComponent uiComponent) throws IOException {

		// The cast requires a UIInputComposite; any other component type throws ClassCastException
		// here.
		UIInputComposite<?,?> component = (UIInputComposite<?,?>) uiComponent;

		DOMContext domContext = DOMContext.getDOMContext(facesContext,
				uiComponent);
		Element root = (Element) domContext.getRootNode();

		if (component.getStyleClass() != null) {
			root.setAttribute("class", component.getStyleClass());
		}
		if (component.getStyle() != null) {
			root.setAttribute("style", component.getStyle());

		}
		// Moving the cursor to root makes the child's output land inside the div.
		domContext.setCursorParent(root);
		// Only the child at index 0 is rendered, and a component with no children throws
		// IndexOutOfBoundsException.
		CustomComponentUtils.renderChild(facesContext, uiComponent.getChildren().get(0));

	}

	public boolean getRendersChildren() {
		return true;
	}

}
