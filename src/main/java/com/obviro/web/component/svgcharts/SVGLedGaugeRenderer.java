/*
 * Renders the LED gauge as one div whose height is the component's pixel height. The div gets a
 * grey border and background unless hideBorder is set. The renderer then queues a SVGLEDGauge.func
 * call with the client id, a constant true, the gauge value and the JSON from getGaugeData.
 */
package com.obviro.web.component.svgcharts;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class SVGLedGaugeRenderer extends DomBasicRenderer {

	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		String clientId = component.getClientId(context);
		DOMContext dom = DOMContext.attachDOMContext(context, component);
		SVGLedGauge led = (SVGLedGauge) component;

		if (!dom.isInitialized()) {
			Element root = dom.createRootElement("div");
			root.setAttribute("id", clientId);
			root.setAttribute("name", clientId);
			// set default style
			root.setAttribute("style", "height: " + led.height + "px;" + borderStyle(led.hideBorder));
		}
		// Unlike the dial gauge, the second argument here is always the literal true.
		JavascriptContext.addJavascriptCall(context, "SVGLEDGauge.func('" + clientId + "'," + true + ",'"
				+ led.getValue() + "','" + led.getGaugeData() + "'); ");
	}

	/**
	 * The parameter receives hideBorder, so true returns an empty style and false returns the
	 * border and background.
	 */
	private String borderStyle(boolean enable) {
		String style = "border: 1px solid #b6b5b5; background-color: #f1f1f1;";
		if (enable) {
			return "";
		} else {
			return style;
		}
	}

}
