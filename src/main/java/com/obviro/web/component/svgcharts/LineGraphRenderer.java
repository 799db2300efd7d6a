/*
 * Renders a LineGraph as a div skeleton plus a queued script call that hands the client the
 * component id, the init options JSON and the data string. The SVG mode also passes the format
 * string. Canvas mode builds a root holding a legend and a wrapper. The SVG mode builds a wrapper
 * holding the title, graph, print area, hidden canvases, legend and an expand icon. Every id is
 * the client id plus a suffix, so client code can find each part. The skeleton is built only once
 * per DOM context, while the script call is queued on every encode.
 */
package com.obviro.web.component.svgcharts;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;

public class LineGraphRenderer extends SVGChartsRenderer {

	protected static final Log LOG = LogFactory.getLog(LineGraphRenderer.class);
	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		String clientId = component.getClientId(context);
		DOMContext domContext = DOMContext.attachDOMContext(context,
				component);
		LineGraph linegraph = (LineGraph) component;
		// The skeleton is built only on the first render, so later changes to title, legend or
		// print size do not update these style attributes here.
		if(!domContext.isInitialized()){
			if(linegraph.isCanvas == true){
				Element root = domContext.createRootElement("div");
				root.setAttribute("id", clientId + "_dyg_root");
				root.setAttribute("name", clientId + "_dyg_root");
				Element legend = domContext.createElement("div");
				legend.setAttribute("id", clientId + "_legend");
				legend.setAttribute("name", clientId + "_legend");
				// Uses legendHeight, which defaults to 30, giving "height: 30px; width: 100%;".
				legend.setAttribute("style", "height: " + linegraph.getLegendHeight() + "px; width: 100%;");
				root.appendChild(legend);
				Element wrapper = domContext.createElement("div");
				wrapper.setAttribute("id", clientId + "_wrapper");
				wrapper.setAttribute("name", clientId + "_wrapper");
				root.appendChild(wrapper);				
			}
			else{
				Element root = domContext.createRootElement("div");
				root.setAttribute("id", clientId + "_wrapper");
				root.setAttribute("name", clientId + "_wrapper");
				Element title = domContext.createElement("div");
				title.setAttribute("id", clientId + "_title");
				title.setAttribute("name", clientId + "_title");
				// The title gets visible styling only when hasTitle is set; it then takes 9% of
				// the height, with alignment, size and color taken from the component.
				if(linegraph.hasTitle == true){
					title.setAttribute("style", "display:" + linegraph.getDisplayValue() + ";" + "text-align: " + linegraph.getTextAlign() + ";" + "font-size: " + linegraph.getTextSize() + "px;" + "color: " + linegraph.getTitleColor() + ";" + "height: 9%; margin-left: 48px;");	
					title.setTextContent(linegraph.getTitle());
				}
				else{
					title.setAttribute("style", "display: none;");
				}
				root.appendChild(title);
				Element graph = domContext.createElement("div");
				graph.setAttribute("id", clientId + "_graph");
				graph.setAttribute("name", clientId + "_graph");
				// The graph takes 91% with the legend hidden and 76% with it shown, so title,
				// graph and the 15% legend add up to 100% in both cases.
				if(linegraph.isHideLegend() == "none"){
					graph.setAttribute("style", "height: 91%");
				}
				else{
					graph.setAttribute("style", "height: 76%");
				}
				root.appendChild(graph);
				Element print_graph = domContext.createElement("div");
				print_graph.setAttribute("id", clientId + "_ironman");
				print_graph.setAttribute("name", clientId + "_ironman");
				// The print area stays hidden and absolutely positioned, sized by the width and
				// height last passed to LineGraph.print.
				print_graph.setAttribute("style", "position: absolute; z-index: 100; margin: auto; top: 0; visibility: hidden;" + "width: " + linegraph.printWidth + "px;" + "height: " + linegraph.printHeight + "px");
				root.appendChild(print_graph);
				Element graph_canvas = domContext.createElement("canvas");
				graph_canvas.setAttribute("id", clientId + "_graphcopy");
				graph_canvas.setAttribute("name", clientId + "_graphcopy");
				graph_canvas.setAttribute("style", "display: none;");
				root.appendChild(graph_canvas);
				Element legend = domContext.createElement("div");
				legend.setAttribute("id", clientId + "_legend");
				legend.setAttribute("name", clientId + "_legend");
				legend.setAttribute("style", "overflow: hidden; height: 15%; margin-left: 15px; display:" + linegraph.isHideLegend());
				root.appendChild(legend);
				Element expendIcon = domContext.createElement("div");
				expendIcon.setAttribute("id", clientId + "_expend");
				expendIcon.setAttribute("name", clientId + "_expend");
				expendIcon.setAttribute("style", "display: none; height: 10px; width: 10px; background: url(/netview/images/buttons/plus-10.png);");
				root.appendChild(expendIcon);
				Element legend_canvas = domContext.createElement("canvas");
				legend_canvas.setAttribute("id", clientId + "_legendcopy");
				legend_canvas.setAttribute("name", clientId + "_legendcopy");
				legend_canvas.setAttribute("style", "display: none;");
				root.appendChild(legend_canvas);
				Element canvas = domContext.createElement("canvas");
				canvas.setAttribute("id", clientId + "_copy");
				canvas.setAttribute("name", clientId + "_copy");
				canvas.setAttribute("style", "display: none;");
				root.appendChild(canvas);
			}
		}
		// Each argument is escaped for a JavaScript string literal so quotes and line breaks in
		// the JSON cannot end the single-quoted arguments early. getDataString recomputes the data
		// on each call.
		if(linegraph.isCanvas == true){
			if (LOG.isDebugEnabled()) {
				LOG.debug("dyGraph renderer initString = " + linegraph.getInitString());
			}
			JavascriptContext.addJavascriptCall(context, "Dorado.dygraph('" + StringEscapeUtils.escapeJavaScript(clientId) + "','" + StringEscapeUtils.escapeJavaScript(linegraph.getInitString()) + "','" + StringEscapeUtils.escapeJavaScript(linegraph.getDataString()) + "');");
		}
		else{
			JavascriptContext.addJavascriptCall(context, "Dorado.lineGraph('" + StringEscapeUtils.escapeJavaScript(clientId) + "', '"
				+ StringEscapeUtils.escapeJavaScript(linegraph.getInitString()) + "', '"
				+ StringEscapeUtils.escapeJavaScript(linegraph.getDataString()) + "', '"
				+ StringEscapeUtils.escapeJavaScript(linegraph.getFormatString()) + "');");
		}
	}

	public void decode(FacesContext context, UIComponent component) {
		super.decode(context, component);
	}
}
