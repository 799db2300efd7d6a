package com.obviro.web.component.ifw.ext.renderkit;

import com.obviro.web.component.ifw.ext.HtmlInputMask;
import com.icesoft.faces.component.ext.renderkit.InputTextRenderer;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders an HtmlInputMask as the ICEfaces text input and applies its mask on the client with the jQuery
 * masked input plugin; the placeHolder is the character shown for each position still to fill.
 */
public class InputMaskRenderer extends InputTextRenderer {

	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		// The ICEfaces text input is rendered first; the mask is only a script added on top of it.
		super.encodeEnd(facesContext, uiComponent);
		HtmlInputMask input = (HtmlInputMask) uiComponent;
		// Without a mask the plain input is all that is rendered, and no script is sent.
		if (input.getMask() == null)
			return;
		// Each value is escaped for a single-quoted JavaScript string, so a quote or backslash in
		// the client id, mask or placeholder cannot end the literal.
		StringBuilder js = new StringBuilder("jQuery(document.getElementById('")
				.append(StringEscapeUtils.escapeJavaScript(input.getClientId(facesContext)))
				.append("')).mask('").append(StringEscapeUtils.escapeJavaScript(input.getMask())).append("'");
		// Without a placeHolder no options object is passed at all.
		if (input.getPlaceHolder() != null)
			js.append(",{placeholder:'").append(StringEscapeUtils.escapeJavaScript(input.getPlaceHolder())).append("'}");
		js.append(");");
		JavascriptContext.addJavascriptCall(facesContext, js.toString());
	}
}
