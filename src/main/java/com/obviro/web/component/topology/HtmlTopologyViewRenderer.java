/*
 * Renders an HtmlTopologyView as an ICEfaces div plus a script call that hands the serialized
 * model to the browser, and decodes client actions back into events. encodeEnd registers a hidden
 * form field and passes its derived name to the script as hiddenId. decode later reads that same
 * field and, when it holds a comma-separated pair, queues a TopologyActionEvent for the component
 * to broadcast. The model goes to JSON through Gson and is parsed back into a tree, so formId,
 * htmlTopologyId and hiddenId can be added before the call to Dorado.topology.CreateHtml is built.
 */
package com.obviro.web.component.topology;

import com.obviro.web.component.topology.events.TopologyActionEvent;
import com.obviro.web.component.util.ComponentUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.icesoft.faces.component.ext.renderkit.FormRenderer;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.io.StringReader;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class HtmlTopologyViewRenderer extends DomBasicRenderer{
	/**
	 * This suffix goes to ComponentUtils.deriveCommonHiddenFieldName in both decode and encodeEnd,
	 * so the two compute the same field name.
	 */
	private static final String HIDDEN_ID = "HtmlTopActionvalue";
    /**
     * JS_NAME, JS_ENTITY_TYPE and JS_ENTITIES are used by HtmlTopologyView.setContext, while
     * encodeEnd writes the htmlTopologyId and hiddenId keys as literals equal to JS_TOPID and
     * JS_HIDDEN.
     */
    public static final String JS_TOPID = "htmlTopologyId";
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
    	
    	HtmlTopologyView tv = (HtmlTopologyView) uiComponent;
    	
    	DOMContext domContext = DOMContext.attachDOMContext(facesContext, tv);
        if (!domContext.isInitialized()) {
            //create & set root node          
            Element root = domContext.createRootElement("div");
            domContext.setRootNode(root);
            
            setRootElementId(facesContext,root,tv);
        }
        
        Element root = (Element) domContext.getRootNode();
        // The id is reset to the fixed value 'cy' on every render, replacing the one
        // setRootElementId wrote.
        root.setAttribute("id", "cy");
    	
        String hiddenField = ComponentUtils .deriveCommonHiddenFieldName(facesContext, uiComponent, HIDDEN_ID);
        FormRenderer.addHiddenField(facesContext, hiddenField);
        
        // The model must serialize to a JSON object: a null model becomes JSON null, and
        // getAsJsonObject then throws IllegalStateException.
        JsonElement dataElement = parseData(tv.model);
   		JsonObject options = dataElement.getAsJsonObject();
   		String formId = findForm(tv).getClientId(facesContext);
   		options.addProperty("formId", formId);
   		options.addProperty("htmlTopologyId", tv.getClientId(facesContext));
   		options.addProperty("hiddenId", hiddenField);
   		
   		JavascriptContext.addJavascriptCall(facesContext, String.format("Dorado.topology.CreateHtml(%s);", options.toString()));
    }
    
    /**
     * The data is serialized by Gson to a string and read back leniently into a JsonElement tree;
     * stack or memory errors during parsing and number format failures are rethrown as Gson's
     * unchecked JSON exceptions.
     */
    private JsonElement parseData(TopologyData data) {
    	JsonElement element = null;
    		try {
    			Gson gson = new Gson();
    			StringReader stringReader = new StringReader(gson.toJson(data));
    	        JsonReader jsonReader = new JsonReader(stringReader);
    	        jsonReader.setLenient(true);
    	        try {
    	            element = Streams.parse(jsonReader);
    	          } catch (StackOverflowError e) {
    	            throw new JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", e);
    	          } catch (OutOfMemoryError e) {
    	            throw new JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", e);
    	          }
    		} catch (NumberFormatException e) {
    			throw new JsonSyntaxException(e);
    		}

        return element;
      }

   
    @Override
    public boolean getRendersChildren() {
        // Returning false leaves the rendering of children to the JSF runtime rather than to this
        // renderer.
        return false;
    }

	public static void main(String[] args) {
	  }
}
