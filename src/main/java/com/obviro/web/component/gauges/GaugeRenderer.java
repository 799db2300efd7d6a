/*
 * Renders a single Gauge as a div plus a queued script call whose final false marks it as a lone
 * gauge. It works in encodeEnd and creates the root div only on the first encode. The style
 * attribute and the script call are set again on every encode.
 */
package com.obviro.web.component.gauges;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Formatter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Element;

public class GaugeRenderer extends DomBasicRenderer {
	protected static final Log LOG = LogFactory.getLog(GaugeRenderer.class);

	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);

		Gauge gauge = (Gauge) uiComponent;
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, uiComponent);
		}
		String clientId = uiComponent.getClientId(facesContext);
		Element root = (Element) domContext.getRootNode();
		// A width of 200, height of 100 and style "color:red" give "width: 200px; height:
		// 100px;color:red". When both are -1 or less, only the style is set.
		if (gauge.getWidth() > -1 || gauge.getHeight() > -1) {
			root.setAttribute("style", String.format(
					"width: %dpx; height: %dpx;%s",
					gauge.getWidth(),
					gauge.getHeight(),
					gauge.getStyle()));
		} else {
			root.setAttribute("style", gauge.getStyle());
		}

		JsonObject gaugeOptions = gauge.getOptions().json();
		// A lone gauge uses the client id as it is, while the cluster renderer appends a position
		// index.
		gaugeOptions.addProperty("id", clientId);
		JsonArray gauges = new JsonArray();
		gauges.add(gaugeOptions);
		JsonObject options = new JsonObject();
		options.add("gauges", gauges);
		Formatter f = new Formatter();
		// The value, id and JSON are escaped for single-quoted script strings; String.valueOf
		// turns a null value into "null".
		f.format("new Dorado.Gauge('%s','%s','%s',false);",
				StringEscapeUtils.escapeJavaScript(String.valueOf(gauge.getValue())),
				StringEscapeUtils.escapeJavaScript(clientId), StringEscapeUtils.escapeJavaScript(options.toString()));
		try {
			JavascriptContext.addJavascriptCall(facesContext, f.toString());
		} finally {
			f.close();
		}
	}

	public boolean getRendersChildren() {
		return false;
	}
}
