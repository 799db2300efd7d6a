/*
 * Renders a bar group as a div whose class places it on the left or right of a toolbar, and adds a
 * title span with an optional image and text for groups of the TITLE type. encodeChildren then
 * encodes the child components inside that div, and encodeEnd only validates.
 */
package com.obviro.web.component.bars.renderkit;

import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.bars.items.TitleGroup;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class BarGroupRenderer extends DomBasicRenderer {
	
	// constants
	static final String C_LEFT = "ui-toolbar-group ui-toolbar-group-left";
	static final String C_RIGHT = "ui-toolbar-group ui-toolbar-group-right";

	
	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
    	validateParameters(facesContext, uiComponent, null);
    	
        // attachDOMContext may return a context that already holds a root from an earlier render,
        // so the div is created only when none exists, and the id and class below are set on
        // either one.
        DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
        if (!domContext.isInitialized()) {
        	// create the root Element of the component.  In this case it is a 'div'
            Element root = domContext.createElement("div");	
            domContext.setRootNode(root);
        }
        
        // get the root node of the component, a 'div'
        Element root = (Element) domContext.getRootNode();
        setRootElementId(facesContext,root,uiComponent);
		
        // Any orientation other than LEFT gets the right-hand group class.
        BarGroup bg = (BarGroup)uiComponent;
        
        // build the class for the 'div' based on the orientation of the group.
        root.setAttribute("class", (bg.getOrientation() == BarGroup.Orientation.LEFT)? C_LEFT: C_RIGHT);
     
        // Only TITLE groups get extra markup, and such a component is cast to TitleGroup; other
        // types leave the div empty apart from their children.
        switch (bg.getType()) {
        
        case TITLE: renderTitle(domContext, facesContext, (TitleGroup)uiComponent, root); break;
        }
	}
	
	/**
	 * Builds a span with id clientId:tsp, for example "bar:grp:tsp" for client id "bar:grp";
	 * without an image the span also gets ui-title-pad.
	 */
	protected void renderTitle(DOMContext domContext, FacesContext facesContext, TitleGroup uiComponent,Element root) {
		String clientId = uiComponent.getClientId(facesContext);

		Element tspan = domContext.createElement("span");
		tspan.setAttribute("id", clientId + ':' + "tsp");
		tspan.setAttribute("class",uiComponent.getImage() != null? "ui-title-span": "ui-title-span ui-title-pad");
		root.appendChild(tspan);
		
		if (uiComponent.getImage() != null) {
			Element image = domContext.createElement("img");
			image.setAttribute("id", clientId + ':' + "img");
			// The image path goes through the view handler's getResourceURL so that it resolves to
			// a URL within the application.
			image.setAttribute("src", FacesContext.getCurrentInstance().getApplication().getViewHandler().getResourceURL( 
					facesContext, uiComponent.getImage()));
			image.setAttribute("class","ui-title-img");
			tspan.appendChild(image);
		}

		// The tooltip title is set only when there is text to show; with a null value neither is
		// added.
		if (uiComponent.getValue() != null) {
			if (uiComponent.getTitle() != null) 
				tspan.setAttribute("title",uiComponent.getTitle());

			tspan.appendChild(domContext.createTextNode(uiComponent.getValue()));
		}
	}

	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
        // Validate the parameters.
        validateParameters( facesContext, uiComponent, null );

        // Ensure we have a valid DOMContext.
        DOMContext domContext =
                DOMContext.getDOMContext( facesContext, uiComponent );
        // Setting the cursor parent to the root puts each rendered child's markup inside the
        // group's div; children whose rendered flag is false are skipped.
        if ( uiComponent.getChildCount() > 0 ) {
            Element root = (Element) domContext.getRootNode();
            domContext.setCursorParent( root );
            Iterator i = uiComponent.getChildren().iterator();
            while ( i.hasNext() ) {
                UIComponent nextChild = (UIComponent) i.next();
                if ( nextChild.isRendered() ) {
                    encodeParentAndChildren( 
                        facesContext, nextChild );
                }
            }
        }
        // stepOver moves the DOM cursor back out of this group's div once its children are
        // written.
        domContext.stepOver();		
	}

	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
			throws IOException {
    	validateParameters(facesContext, uiComponent, null);
	}

	
    /**
     * Returning true makes JSF call encodeChildren here instead of encoding the children itself.
     */
    public boolean getRendersChildren() {
        return true;
    }	
}
