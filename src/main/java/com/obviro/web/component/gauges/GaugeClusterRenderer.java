/*
 * Renders a GaugeCluster as one div, sized from getAdjustedSize, plus a queued script call that
 * builds every gauge on the client. Work happens only while the DOM context is uninitialized, so
 * later encodes write nothing. Each gauge's JSON options get an id made of the cluster client id
 * and its position. The options are gathered under "gauges" next to sizes and alignment. The div
 * height grows by 30 pixels when any gauge has a label.
 */
package com.obviro.web.component.gauges;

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

public class GaugeClusterRenderer extends DomBasicRenderer {

	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		GaugeCluster gauges = (GaugeCluster) uiComponent;
		String clientId = uiComponent.getClientId(facesContext);
		if (!domContext.isInitialized()) {
			Element root = domContext.createRootElement("div");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, uiComponent);

			int[] adjustSize = gauges.getAdjustedSize();
			JsonArray jGauges = new JsonArray();
			JsonObject options = new JsonObject();
			if (gauges.getSizes() != null)
				options.add("sizes", gauges.getSizesAsJson());
			// getVerticalAlignment defaults to MIDDLE, so alignment is always present in the
			// options.
			options.addProperty("alignment", gauges.getVerticalAlignment().getAlignment());
			int gIdx = 0;
			boolean hasLabel = false;
			for (Gauge gauge : gauges.getGauges()) {
				JsonObject gaugeOptions = gauge.getOptions().json();
				// A client id of "form:c" gives gauge ids "form:c0", "form:c1" and so on, in list
				// order.
				gaugeOptions.addProperty("id", clientId + gIdx);
				jGauges.add(gaugeOptions);
				gIdx++;
				if (gaugeOptions.has("label"))
					hasLabel = true;
			}
			// For an adjusted size of {260,150} with one labelled gauge, this gives "width: 260px;
			// height: 180px;".
			root.setAttribute("style",
					String.format("width: %dpx; height: %dpx;",
							adjustSize[0],
							hasLabel ? adjustSize[1] + 30 : adjustSize[1]));
			options.add("gauges", jGauges);
			Formatter f = new Formatter();
			// The values, id and JSON are inserted inside single quotes, escaped for a script
			// string. The trailing true marks the call as a cluster.
			f.format("new Dorado.Gauge('%s','%s','%s',true);",
					StringEscapeUtils.escapeJavaScript(gauges.getValues()), StringEscapeUtils.escapeJavaScript(clientId),
					StringEscapeUtils.escapeJavaScript(options.toString()));
			try {
				// The call is queued for the client, and the finally block closes the Formatter
				// even if queuing throws.
				JavascriptContext.addJavascriptCall(facesContext, f.toString());
			} finally {
				f.close();
			}
			domContext.stepOver();
		}

	}

	public boolean getRendersChildren() {
		// The gauges are not rendered as child components; they reach the page only through the
		// script's JSON.
		return false;
	}
}
