/*
 * Renders a VectorMap as a full-size div and starts it in the browser through a JavaScript call.
 * encodeEnd collects JSON options: the client id, the settings key and a transparency flag. It
 * then builds both XML documents, registers each as a text resource under the session key with the
 * component's name or data key, and stores the results of those registrations as the xml and data
 * options.
 */
package com.obviro.web.component.maps.vector;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.google.gson.JsonObject;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**Renderer class for {@link VectorMap}
 * <p>Registers the map settings and data as resources and creates
 * the map through Javascript.
 * 
 *
 */
public class VectorMapRenderer extends DomBasicRenderer implements IMaps {
	
	private static final Log LOG = LogFactory.getLog(VectorMapRenderer.class);
	
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
    	final VectorMap map = (VectorMap) uiComponent; //component
        final DOMContext domContext = DOMContext.attachDOMContext(facesContext, map);
        // The root div is created only when the DOM context is not yet initialized; later renders
        // reuse it and just reset its style.
        if (!domContext.isInitialized()) { //set up a root element
            Element root = domContext.createRootElement("div"); //div container for map
            domContext.setRootNode(root);

            setRootElementId(facesContext, root, map);
        }

        Element root = (Element) domContext.getRootNode();
        root.setAttribute("style", "width: 100%; height: 100%;");//set styling for the div
        
        final JsonObject options=new JsonObject();
        
        options.addProperty(JS_MAPID, map.getClientId(facesContext));
        options.addProperty(JS_MAPNAME, map.getKey());
        options.addProperty(JS_TRANSPARENT, false);
        
        final String XML=map.getXML();
        final String DATA=map.getDataXML();
 
        // The value returned by register for each resource is what the script receives under the
        // xml and data options.
        options.addProperty(JS_XML, NVResourceProvider.register(map.getSessionKey(), map.getKey(), ResourceType.TEXT,
        		XML,false));
        
        options.addProperty(JS_DATA,NVResourceProvider.register(map.getSessionKey(), map.getDataKey(), ResourceType.TEXT,
        		DATA,false));
        // options.toString yields a JSON object literal, giving a call such as
        // Dorado.maps.Create({"mapId":"form:map",...}).
        JavascriptContext.addJavascriptCall(facesContext, String.format(
        		"Dorado.maps.Create(%s);", options.toString()));//add the javascript
    }

    public boolean getRendersChildren() {
        // Returning false means child components are not rendered through this renderer.
        return false;
    }
}
