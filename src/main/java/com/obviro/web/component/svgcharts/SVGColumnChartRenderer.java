/*
 * Renders a column chart component in two stages. On the first render it builds a wrapper div
 * holding a title div, a graph div, a hidden print div, a legend div and three hidden canvases. On
 * every render it queues a Dorado.lineGraph call with the client id and the component's init, data
 * and format strings. Every element's id and name is the client id plus a fixed suffix. Decoding
 * is left to the parent renderer.
 */
package com.obviro.web.component.svgcharts;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;

public class SVGColumnChartRenderer extends SVGChartsRenderer {

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {

		String clientId = component.getClientId(context);
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		final SVGColumnChart column = (SVGColumnChart) component;

		// The element tree is built only while the DOM context is uninitialised, so later renders
		// skip to the script call and never restyle these elements.
		if (!domContext.isInitialized()) {

			Element root = domContext.createRootElement("div");
			root.setAttribute("id", clientId + "_wrapper");
			root.setAttribute("name", clientId + "_wrapper");

			Element title = domContext.createElement("div");
			title.setAttribute("id", clientId + "_title");
			title.setAttribute("name", clientId + "_title");

			// set style only if component has title
			if (column.hasTitle) {
				// The title takes 9% of the wrapper height. Without a title the div stays in the
				// tree but is hidden, so the suffixed ids stay present.
				title.setAttribute(
						"style",
						"display:" + column.getDisplayValue() + ";" + "text-align: " + column.getTextAlign() + ";"
								+ "font-size: " + column.getTextSize() + "px;" + "color: " + column.getTitleColor()
								+ ";" + "height: 9%; margin-left: 48px;");
				title.setTextContent(column.getTitle());
			} else {
				title.setAttribute("style", "display: none;");
			}
			root.appendChild(title);

			Element graph = domContext.createElement("div");
			graph.setAttribute("id", clientId + "_graph");
			graph.setAttribute("name", clientId + "_graph");

			// 加入参数字段hideLegend用于绘图区高度拉伸

			if ("none".equals(column.isHideLegend())) {
				graph.setAttribute("style", "height: 91%");
			} else {
				graph.setAttribute("style", "height: 76%");
			}
			root.appendChild(graph);

			Element print_graph = domContext.createElement("div");
			print_graph.setAttribute("id", clientId + "_ironman");
			print_graph.setAttribute("name", clientId + "_ironman");
			// visibility:hidden keeps the box laid out at its pixel size, unlike display:none.
			// Absolute positioning keeps it out of the normal flow.
			print_graph
					.setAttribute(
							"style",
							"position: absolute; z-index: 100; margin: auto; top: 0; visibility: hidden;"
									+ "width: " + column.printWidth + "px;" + "height: " + column.printHeight + "px");
			root.appendChild(print_graph);

			Element legend = domContext.createElement("div");
			legend.setAttribute("id", clientId + "_legend");
			legend.setAttribute("name", clientId + "_legend");
			// When isHideLegend returns "none", this div is hidden and its 15% has already gone to
			// the graph above.
			legend.setAttribute("style", "height: 15%; margin-left: 15px; display:" + column.isHideLegend());
			root.appendChild(legend);

			Element graph_canvas = domContext.createElement("canvas");
			graph_canvas.setAttribute("id", clientId + "_graphcopy");
			graph_canvas.setAttribute("name", clientId + "_graphcopy");
			graph_canvas.setAttribute("style", "display: none;");
			root.appendChild(graph_canvas);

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
		// The call is queued on every encode, not only the first, so each render passes the
		// current strings. escapeJavaScript keeps quotes or backslashes in them from ending the
		// single-quoted literals early.
		StringBuilder sb = new StringBuilder();
		sb.append("Dorado.lineGraph('").append(StringEscapeUtils.escapeJavaScript(clientId)).append("', '").append(StringEscapeUtils.escapeJavaScript(column.getInitString())).append("', '")
				.append(StringEscapeUtils.escapeJavaScript(column.getDataString())).append("', '").append(StringEscapeUtils.escapeJavaScript(column.getFormatString())).append("');");
		JavascriptContext.addJavascriptCall(context, sb.toString());
	}

	/**
	 * Only delegates to the parent renderer's decode.
	 */
	public void decode(FacesContext context, UIComponent component) {
		super.decode(context, component);
	}
}
