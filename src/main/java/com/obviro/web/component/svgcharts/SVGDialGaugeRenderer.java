/*
 * Renders a dial gauge as one div, filling its container, whose id and name are the client id. It
 * then queues a SVGDialGauge.func call with the client id, the gauge's loaded flag, its value, its
 * init data and its diameter.
 */
package com.obviro.web.component.svgcharts;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class SVGDialGaugeRenderer extends DomBasicRenderer {

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		String clientId = component.getClientId(context);
		DOMContext dom = DOMContext.attachDOMContext(context, component);
		SVGDialGauge dial = (SVGDialGauge) component;

		if (!dom.isInitialized()) {
			Element root = dom.createRootElement("div");
			root.setAttribute("id", clientId);
			root.setAttribute("name", clientId);
			// set default style
			root.setAttribute("style", "width: 100%; height: 100%;");

		}
		// loaded is read before it is set to true below. Only the first encode of a component
		// instance sends the flag's earlier value, and every later encode sends true.
		JavascriptContext.addJavascriptCall(
				context,
				"SVGDialGauge.func('" + clientId + "'," + dial.loaded + ",'" + dial.getValue() + "','"
						+ dial.getInitData() + "', " + dial.getDiameter() + "); ");
		dial.loaded = true;
	}
}
