/*
 * Renders a TopologyView as a fixed-size div holding only the text 'Visualizer is not installed.',
 * and turns a submitted hidden-field value into a TopologyActionEvent. encodeEnd builds the root
 * div on the first render, and on every render it rewrites the div's style and replaces its
 * children. decode reads the parameter that deriveCommonHiddenFieldName names from the
 * 'TopActionValue' suffix, and queues an event only when the value contains a comma.
 */
package com.obviro.web.component.topology;

import com.obviro.web.component.topology.events.TopologyActionEvent;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class TopologyViewRenderer extends DomBasicRenderer{
	private static final String HIDDEN_ID = "TopActionValue";
    /**
     * JS_TOPID, JS_NAME, JS_ENTITY_TYPE and JS_ENTITIES name the keys that setContext in
     * TopologyView writes into its JSON options, and HtmlTopologyView also uses JS_TOPID.
     */
    public static final String JS_TOPID = "topologyId";
    public static final String JS_NAME = "name";
    public static final String JS_HOST = "host";
    public static final String JS_HIDDEN = "hiddenId";
    public static final String JS_ENTITY_TYPE = "entityType";
    public static final String JS_ENTITIES= "entities";
    public static final String JS_HEIGHT = "height";
    public static final String JS_USER = "eu";
    public static final String JS_PASSWORD = "ep";
    public static final String JS_VIEWID = "viewId";
    public static final String JS_ALLOWDEF = "allowDefault";
    
    @Override
    public void decode(FacesContext facesContext, UIComponent component)
	  {
	  	String hiddenId = ComponentUtils.deriveCommonHiddenFieldName(facesContext, component, HIDDEN_ID);
	  	String value= facesContext.getExternalContext().getRequestParameterMap().get(hiddenId);
	  	// A value with no comma queues no event; split with limit -1 keeps empty parts, so
	  	// 'select,' gives ['select',''] and 'a,b,c' uses only 'a' and 'b'.
	  	if(value != null && value.indexOf(",")>-1)
	  	{
	  		String parameters[] = value.split(",", -1);
	  		component.queueEvent(new TopologyActionEvent(component,parameters[0],parameters[1]));
	  	}
	  }
    
    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
        throws IOException {
    	
    	TopologyView tv = (TopologyView) uiComponent;
    	
    	DOMContext domContext = DOMContext.attachDOMContext(facesContext, tv);
        if (!domContext.isInitialized()) {
            //create & set root node          
            Element root = domContext.createRootElement("div");
            domContext.setRootNode(root);
            
            setRootElementId(facesContext,root,tv);
        }
        
        Element root = (Element) domContext.getRootNode();
    	
    	// The style is set on every pass, so the div stays 100% wide and 700px high even when the
    	// root already existed.
    	root.setAttribute("style","width: 100%; height: 700px;");
    	// Earlier children are cleared so the text appears once, including when the root already exists.
    	while (root.hasChildNodes()) {
    		root.removeChild(root.getFirstChild());
    	}
    	root.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, "Visualizer is not installed."));
    }
   
    @Override
    public boolean getRendersChildren() {
        // Returning false leaves the rendering of children to the JSF runtime rather than to this
        // renderer.
        return false;
    }
}
