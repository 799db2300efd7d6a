/*
 * Renders a pie chart in two stages. On the first render it builds a full-width wrapper holding a
 * graph div with an inner full-size pie div, a hidden print div sized from the component's print
 * dimensions, and a hidden canvas. On every render it queues a Dorado.pieChart call with the
 * client id and the JSON from getDataString, both escaped for JavaScript string literals. Each id
 * and name is the client id plus a suffix, and decoding is left to the parent renderer.
 */
package com.obviro.web.component.svgcharts;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;

public class SVGPieChartRenderer extends SVGChartsRenderer {
	
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		
		String clientId = component.getClientId(context);
		SVGPieChart pc = (SVGPieChart) component;

		DOMContext domContext = DOMContext.attachDOMContext(context, component);

		// The element tree is built once. Later renders only queue the script call, so a height
		// change after the first render does not resize the graph div.
		if (!domContext.isInitialized()) {

			Element root = domContext.createRootElement("div");
			root.setAttribute("id", clientId + "_wrapper");
			root.setAttribute("name", clientId + "_wrapper");
			root.setAttribute("style", "width: 100%;");

			Element graph = domContext.createElement("div");
			graph.setAttribute("id", clientId + "_graph");
			graph.setAttribute("name", clientId + "_graph");
			// A height of 0, the int default when never set, falls back to 300px. For example,
			// height 250 gives "height: 250px".
			graph.setAttribute("style", 
	    			"height: " + (pc.height==0 ? 300 : pc.height) + "px; width:100%;" +
	    			"cursor: pointer; " + 
	    			"background-color: #fff;");
	    	
	    	Element pie = domContext.createElement("div");
	    	pie.setAttribute("id", clientId + "_pie");
	    	pie.setAttribute("name", clientId + "_pie");
	    	pie.setAttribute("style",
	    			"height: 100%;" +
	    			"background-color: #fff;" +
	    			"width: 100%;" +
	    			"float: left; "
	    			);
	    	
	    	graph.appendChild(pie);
	    	root.appendChild(graph);
			
			Element print_graph = domContext.createElement("div");
			print_graph.setAttribute("id", clientId + "_ironman");
			print_graph.setAttribute("name", clientId + "_ironman");
			// z-index 199999 puts this div just below the copy canvas at 200000.
			print_graph.setAttribute("style", "position: absolute; z-index: 199999; margin: auto; top: 0; visibility: hidden;" +
					"width: " + pc.printWidth + "px;" +
					"height: " + pc.printHeight + "px");
			root.appendChild(print_graph);

			Element canvas = domContext.createElement("canvas");
			canvas.setAttribute("id", clientId + "_copy");
			canvas.setAttribute("name", clientId + "_copy");
			canvas.setAttribute("style", "display: none; top: 10px; position: absolute; z-index: 200000;");
			root.appendChild(canvas);
		}
	    
		// getDataString runs on each render, so the current value and any flags such as update or
		// sliceOut are serialised again every time.
		StringBuilder sb = new StringBuilder();
		sb.append("Dorado.pieChart('").append(StringEscapeUtils.escapeJavaScript(clientId)).append("', '").append(StringEscapeUtils.escapeJavaScript(pc.getDataString())).append("');");
		JavascriptContext.addJavascriptCall(context, sb.toString());

	}
	
	/**
	 * Only delegates to the parent renderer's decode.
	 */
	public void decode(FacesContext context, UIComponent component) {
		super.decode(context, component);
	}
}
