/*
 * Renders a LedGauge by building chart XML from its settings, registering that XML as a
 * per-session text resource and emitting a script call that creates the chart in a div carrying
 * the component's client id. Color bands come from LedColorRange.toXML and the chart file from
 * LedGauge.getSWF. The resource key is the gauge id, and the same id drives the update flag sent
 * to the client.
 */
package com.obviro.web.component.gauges.led;

import com.obviro.netview.controllers.NVManager;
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

public class LedGaugeRenderer extends DomBasicRenderer {

	@Override
	public void encodeEnd(final FacesContext facesContext, final UIComponent uiComponent) throws IOException {
		// The root element is built only once per context; the chart data and script are sent on
		// every encode, so a changed value reaches the client.
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		LedGauge gauge = (LedGauge) uiComponent;
		String containerId = uiComponent.getClientId(facesContext);
		if (!domContext.isInitialized()) {
			Element rootDiv = domContext.createRootElement("div");
			domContext.setRootNode(rootDiv);
			setRootElementId(facesContext, rootDiv, uiComponent);
		}

			StringBuilder xml = new StringBuilder();
			xml.append("<chart animation='0' showAboutMenuItem='0' chartTopMargin='20' lowerLimit='0' showTickMarks='1' decimalPrecision='0' ledGap='0' ledSize='2' chartLeftMargin='25' chartRightMargin='25' baseFontColor='000000' ticksBelowGauge='0'");

			// The gauge's unit defaults to a percent sign, so the suffix is left out only when the
			// unit was set to null.
			if (gauge.getUnit() != null)
				xml.append(String.format(" numberSuffix='%s'", escapeXml(gauge.getUnit())));

			// Double's text form is used, so a max of 250 becomes upperLimit='250.0'; without a
			// max the scale tops out at 100.
			if (gauge.getMaxRange() != null)
				xml.append(String.format(" upperLimit='%s'", gauge.getMaxRange()));
			else
				xml.append(" upperLimit='100'");

			xml.append(">");

			if (gauge.getRange() != null)
				xml.append(gauge.getRange().toXML());

			xml.append("<value>" + gauge.getValue() + "</value>");

			if (gauge.getTitle() != null) {
				xml.append("<annotations><annotationGroup id='TopLbl' >");
				xml.append(String.format("<annotation type='text' x='5' y='10' label='%s' align='left' bold='1' color='000000' />", escapeXml(gauge.getTitle())));
				xml.append("</annotationGroup></annotations>");
			}

			xml.append("</chart>");

			// The client receives the returned URL as the chart data, not the XML itself.
			String xmlURL = NVResourceProvider.register(NVManager.getSessionId(), gauge.getId(), ResourceType.TEXT_DYNAMIC, xml.toString(), false);

			JsonObject obj = new JsonObject();
			obj.addProperty("flexId", containerId);
			obj.addProperty("name", gauge.getId());
			obj.addProperty("chartType", gauge.getSWF());
			obj.addProperty("data", xmlURL);

			// A width or height above -1 is sent as a plain number; -1 or lower falls back to
			// filling the container.
			obj.addProperty("width", gauge.getWidth() > -1 ? gauge.getWidth() + "" : "100%");
			obj.addProperty("height", gauge.getHeight() > -1 ? gauge.getHeight() + "" : "100%");
			obj.addProperty("update", NVResourceProvider.hasChanged(NVManager.getSessionId(), gauge.getId()));

			JavascriptContext.addJavascriptCall(facesContext, String.format("Dorado.Flex.Fusion.Create(%s);", obj.toString()));

	}

	// Escapes text placed inside a quoted XML attribute
	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
