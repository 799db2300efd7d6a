package com.obviro.web.component.bars.renderkit;

import com.obviro.web.component.bars.PanelBar;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class PanelBarRenderer extends DomBasicRenderer {

	// constants
	static final String DIV_CLASS = "ui-toolbar ui-widget ui-widget-header ui-corner-all ui-helper-clearfix";
	static final String DIV_CLASS_SECTION = "ui-toolbar ui-widget ui-widget-header ui-widget-header-tb ui-corner-top ui-corner-top-tb ui-helper-clearfix";

    public void encodeBegin(FacesContext facesContext,UIComponent uiComponent) throws IOException {

        validateParameters( facesContext, uiComponent, null );

        DOMContext domContext = DOMContext.attachDOMContext( facesContext, uiComponent );
        if ( !domContext.isInitialized() ) {
            
        	Element root = domContext.createElement("div");
            domContext.setRootNode( root );
        }

        Element root = (Element) domContext.getRootNode(); 
        setRootElementId(facesContext,root,uiComponent);

        // The cast to PanelBar happens only when isPanelBar is true, so subclasses for other
        // component types must return false.
        if(isPanelBar()) {
        	
        	PanelBar pb = (PanelBar)uiComponent;

        	// if this panel bar is a header to something, than apply a special class to it
        	String sc = pb.isPanelHeader()? DIV_CLASS_SECTION: DIV_CLASS; 
        	
        	if(pb.getStyleClass() != null) {
        		
        		sc = sc +' '+pb.getStyleClass();
        	}
        	
        	root.setAttribute("class",sc);

        	// if the panel bar is presented as the header for the panel it represents, then by
        	// default, it will be styled as a <span>.  Once the panel is expanded by the user,
        	// the style will the changed to a <div> to ensure it will fill the entire width of
        	// it's container.
        	if(pb.isExpandable())
        		root.setAttribute("style", pb.isExpanded()? "display:block;": "display: inline-block;");
            
        	if ( pb.isBlueStyle() ) 
            	root.setAttribute("style", "background-color: #C3D9FF;");        

        	if(pb.getStyle() != null)
            	root.setAttribute("style", pb.getStyle());
        	
        }
        else {
        	
            root.setAttribute( "class", getRootStyle());
          
        }
        // Subclass hook, run after the root id and class are set; here it adds nothing.
        renderEncodeBegin(facesContext, domContext, root, uiComponent);
    }
    
    protected String getRootStyle() {
    	
		return DIV_CLASS;
	}

	protected void renderEncodeBegin(FacesContext facesContext, DOMContext domContext, Element root, UIComponent uiComponent) throws IOException {
    }
    
    protected boolean isPanelBar() {
    	
    	return true;
    }


    public void encodeChildren( FacesContext facesContext, UIComponent uiComponent) throws IOException {
        // Validate the parameters.
        validateParameters( facesContext, uiComponent, null );

        // Ensure we have a valid DOMContext.
        DOMContext domContext =
                DOMContext.getDOMContext( facesContext, uiComponent );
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
        // Called even with no children, so the DOM cursor always moves past this component.
        domContext.stepOver();
    }

    public void encodeEnd( FacesContext facesContext, UIComponent uiComponent) throws IOException {
        // Validate the parameters.
    	validateParameters( facesContext, uiComponent, null );
    }


    public boolean getRendersChildren() {
        return true;
    }
}
