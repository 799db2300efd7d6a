/*
 * Renders a ColorBox as nested divs and reads the chosen color back on postback. encodeBegin
 * writes an outer wrapper, a preview box showing the current value, a grid of clickable swatches
 * (one per color in the list) and a hidden input. Client-side script called from the swatch
 * onclick puts the chosen color into the hidden input, whose onchange triggers an ICEfaces partial
 * submit. decode then finds that input by the client id plus COLOR_BOX_ID and stores the value as
 * the submitted value. Both methods must build this id the same way.
 */
package com.obviro.web.component.toolkit;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ColorBoxRenderer extends DomBasicRenderer {
	/**
	 * Suffix that gives the hidden input its id and name. decode builds the same key to find the
	 * posted color.
	 */
	static final String COLOR_BOX_ID = "_colorBox";

	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		String clientId = component.getClientId(context);
		String colorBoxId = clientId + COLOR_BOX_ID;
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		// Markup is written only while the attached DOM context is uninitialized, so later renders
		// of the same component write nothing here.
		if (!domContext.isInitialized()) {
			ColorBox cb = (ColorBox) component;
			ResponseWriter writer = context.getResponseWriter();

			writer.startElement("div", component);
			writer.writeAttribute("id", clientId + "_wrapper", null);
			if (cb.getStyleClass() != null) {
				writer.writeAttribute("class", cb.getStyleClass(), null);
			}
			if (cb.getStyle() != null) {
				writer.writeAttribute("style", cb.getStyle(), null);
			}
			String tarBoxId = clientId + "_tarBox";
			writer.startElement("div", component);
			writer.writeAttribute("class", "colorswatch-box", null);
			// The value is cast to String. With no value the preview box gets no background style.
			String value = (String) cb.getValue();
			if (value != null) {
				writer.writeAttribute("style", "background-color:" + value, null);
			}
			writer.writeAttribute("id", tarBoxId, null);
			writer.writeAttribute("onclick", new StringBuilder().append("Dorado.showColorBox('")
					.append(clientId).append("');").toString(), null);

			writer.endElement("div");
			writer.startElement("div", component);
			writer.writeAttribute("class", "colorswatch-root", null);
			// Grid width is 34 pixels per column. For example, column 5 gives "width:170px;". With
			// column 0 the width is 0px.
			writer.writeAttribute("style", new StringBuilder().append("width:")
					.append(34 * cb.getColumn()).append("px;").toString(), null);
			writer.writeAttribute("id", clientId, null);
			// getColors() is read on every pass, so the list must be set before rendering.
			for (int i = 0; i < cb.getColors().size(); i++) {
				writer.startElement("div", component);
				// Ids join the color and its index, so a color listed twice still gets two
				// distinct ids, such as id_red_0 and id_red_3.
				writer.writeAttribute("id", clientId + "_" + cb.getColors().get(i) + "_" + i, null);
				writer.writeAttribute("class", "colorswatch-color", null);
				writer.writeAttribute(
						"style",
						new StringBuilder().append("background-color:").append(cb.getColors().get(i))
								.toString(), null);

				// The swatch click passes four values to the client script: the color, the hidden
				// input id, the grid id and the preview box id.
				writer.writeAttribute(
						"onclick",
						new StringBuilder().append("Dorado.getColorValue('")
								.append(cb.getColors().get(i).toString()).append("','")
								.append(colorBoxId).append("','").append(clientId).append("','")
								.append(tarBoxId).append("');").toString(), null);

				writer.endElement("div");
			}
			writer.endElement("div");
			writer.startElement("input", component);
			writer.writeAttribute("id", colorBoxId, null);
			writer.writeAttribute("name", colorBoxId, null);
			writer.writeAttribute("style", "display:none;", null);
			// The hidden input is never shown. Its change event is what sends the chosen color to
			// the server.
			writer.writeAttribute("onchange", "iceSubmitPartial(form, this, event);", null);
			writer.endElement("input");
			writer.endElement("div");
		}
	}

	public void decode(FacesContext context, UIComponent component) {
		// Runs the base decode first, then overrides the submitted value with the hidden input's
		// parameter.
		super.decode(context, component);
		ColorBox cb = (ColorBox) component;
		String colorBoxId = cb.getClientId(context) + COLOR_BOX_ID;
		Map<?, ?> reqMap = context.getExternalContext().getRequestParameterMap();

		// If the parameter is absent, the submitted value is left as the base decode set it.
		if (reqMap.containsKey(colorBoxId))
			cb.setSubmittedValue(reqMap.get(colorBoxId));
	}
}
