/*
 * Renders one drop-down menu item as a span whose text is the item's value. With an image, the
 * root span holds an icon span and a label span with ids derived from the client id; without one,
 * the value text goes directly into the root span. Children are left to the framework rather than
 * rendered here.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.input.DropButtonItem;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;
import com.icesoft.faces.renderkit.dom_html_basic.HTML;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

///////////////////////////////////////////////////////////////////////////
//Custom component renderer for DropButtonItem
//
///////////////////////////////////////////////////////////////////////////
public class DropButtonItemRenderer
        extends DomBasicRenderer {

	final static String SPAN_LABEL = "ui-widget-menu-text";
	final static String SPAN_ROOT_IL = "ui-buttonitem-rootil";
	final static String UBI_FLOAT_LEFT = " ui-buttonitem-fl";
	final static String UBI_PAD_LEFT = " ui-buttonitem-padlbl";

    public void encodeEnd(FacesContext facesContext,
                          UIComponent uiComponent) throws IOException {
        DropButtonItem item = (DropButtonItem) uiComponent;
        DOMContext domContext = DOMContext.attachDOMContext(facesContext,
                                                            uiComponent);

        Element root;
        String clientId = uiComponent.getClientId(facesContext);
        // The span root is created only for a new DOM context; otherwise the stored root is
        // reused.
        if (!domContext.isInitialized()) {
            root = domContext.createElement(HTML.SPAN_ELEM);
            domContext.setRootNode(root);
        }
        root = (Element) domContext.getRootNode();
        setRootElementId(facesContext, root, uiComponent);

        // Both child spans receive the value as text, converted by string concatenation, e.g.
        // value 42 becomes "42".
        if (item.getImage() != null)
        {
        	root.setAttribute(HTML.CLASS_ATTR, SPAN_ROOT_IL);
        	Element span = domContext.createElement(HTML.SPAN_ELEM);
        	// Ids are the client id plus _icon and _lbl, e.g. form:item gives form:item_icon and
        	// form:item_lbl.
        	span.setAttribute(HTML.ID_ATTR, clientId + "_icon");
        	span.setAttribute(HTML.CLASS_ATTR, ButtonImageRenderer.SPAN_ICON + item.getImage().getIconClass() + UBI_FLOAT_LEFT);
        	span.appendChild(domContext.createTextNode(item.getValue()+""));
        	root.appendChild(span);

    		Element span2 = domContext.createElement(HTML.SPAN_ELEM);
    		span2.setAttribute(HTML.ID_ATTR, clientId + "_lbl");
    		span2.setAttribute(HTML.CLASS_ATTR, SPAN_LABEL + UBI_PAD_LEFT);
    		span2.appendChild(domContext.createTextNode(item.getValue()+""));
    		root.appendChild(span2);
        }
        else
        {
    		root.setAttribute(HTML.CLASS_ATTR, SPAN_LABEL);
    		root.appendChild(domContext.createTextNode(item.getValue()+""));
        }
     }

	/**
	 * Returning false leaves child rendering to the Faces framework.
	 */
	@Override
	public boolean getRendersChildren()
	{
		return false;
	}


}
