/*
 * Renders a form column as a DOM subtree in two passes. encodeBegin attaches the column's
 * DOMContext, creates the root element once and sets its width style. encodeChildren looks that
 * context up again, so it must run after encodeBegin; it rebuilds the column's class, a content
 * div with an optional legend, and a div holding each rendered child. Because getRendersChildren
 * returns true, child components are encoded here rather than by the framework.
 */
package com.obviro.web.component.layout.forms.renderkit;

import com.obviro.web.component.layout.forms.FormColumn;
import com.obviro.web.component.style.domain.Size;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class FormColumnRenderer extends DomBasicRenderer implements FormDefs {

	public FormColumnRenderer() {
	}

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		FormColumn fc = (FormColumn) component;
		// The root is created only on the first pass; later passes reuse it and only reset its
		// style.
		if (!domContext.isInitialized()) {
			Element rootElement = domContext.createRootElement("dir");
			domContext.setRootNode(rootElement);
			setRootElementId(context, rootElement, component);
		}
		Element root = (Element)domContext.getRootNode();
		Size width = fc.getWidth();
		String style = null;
		if (width != null) {
			// A percent width over 90, for example 95, gives
			// "width:95%;float:left;margin-left:0px;"; any other size is written through its
			// string form.
			if (width.getUnit() == ValueType.PERCENT 
					&& width.getValue() > 90) {
				style = String.format("width:%d%%;float:left;margin-left:0px;", width.getValue());
			} else {
				style = String.format("width:%s;", width.getStringSize());
			}
		} else {
			// With no width the column fills its container.
			style = "width:100%;float:left;";
		}
		root.setAttribute("style", style);
	}

	@Override
	public void encodeChildren(FacesContext context, UIComponent component)
			throws IOException {
		FormColumn fc = (FormColumn) component;
		DOMContext domContext = DOMContext.getDOMContext(context, component);
		Element root = (Element) domContext.getRootNode();
		// remove children
		DOMContext.removeChildrenByTagName(root, "div");
		if (fc.isRendered() && fc.getChildCount() > 0) {
			String colClass = null;
			// A column flagged both first and last gets the first-column classes.
			if (fc.isFirst) {
				colClass = CLASS_COLBASE_FIRST + fc.getColumnStyle().getAlignClass();
			} else if (fc.isLast) {
				colClass = CLASS_COLBASE_LAST + fc.getColumnStyle().getAlignClass();						
			} else {
				colClass = CLASS_COLBASE + fc.getColumnStyle().getAlignClass();
			}
			root.setAttribute("class", colClass);
			// content
			Element div = domContext.createElement("div");
			div.setAttribute("class", CLASS_COL_CONTENT);
			div.setAttribute("id", ComponentUtils.getClientId(context, fc, "content"));
			root.appendChild(div);

			if (fc.getColumnLabel() != null) {
				Element cLabel = domContext.createElement("div");
				cLabel.setAttribute("class", CLASS_COL_LEGEND);
				cLabel.setAttribute("id", ComponentUtils.getClientId(context, fc, "legend"));
				cLabel.appendChild(domContext.createTextNode(fc.getColumnLabel()));
				div.appendChild(cLabel);
			}
			
			Element childDiv = domContext.createElement("div");
			childDiv.setAttribute("class", CLASS_COL_CHILDREN);
			childDiv.setAttribute("id", ComponentUtils.getClientId(context, fc,
					"fieldsetbd"));
			div.appendChild(childDiv);
			for (UIComponent child : fc.getChildren()) {
				if (child.isRendered()) {
					domContext.setCursorParent(childDiv);
					this.encodeParentAndChildren(context, child);
				}
			}
		}
		// Steps the DOM cursor past this column even when nothing was rendered, so later siblings
		// are not nested inside it.
		domContext.stepOver();
	}

	@Override
	public boolean getRendersChildren() {
		return true;
	}

}
