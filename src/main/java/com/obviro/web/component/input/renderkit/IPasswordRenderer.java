/*
 * Renders a password input as a wrapper div holding a visible text input and a hidden password
 * input, then calls a client script that ties the two together. On blur, the visible field passes
 * the hidden field's id and its own id to a script function. decode reads only the hidden field's
 * request parameter as the submitted value.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.input.IPassword;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class IPasswordRenderer extends DomBasicRenderer {

	/**
	 * Suffixes appended to the client id; for client id "f:pw" the hidden field is named
	 * "f:pw.iwrapper.passfield".
	 */
	private static final String PASSWORD = ".textfield";
	private static final String HIDDEN = ".passfield";
	private static final String WRAPPER = ".iwrapper";

	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent)
	throws IOException {
		String clientId = uiComponent.getClientId(facesContext);
		DOMContext domCtx = DOMContext.attachDOMContext(facesContext,
				uiComponent);
		IPassword ipwd = (IPassword) uiComponent;

		// The markup is built only once per DOM context, but the script call below is emitted on
		// every render.
		if (!domCtx.isInitialized()) {
			Element root = domCtx.createRootElement("div");
			root.setAttribute("id", clientId + WRAPPER);

			if (ipwd.getStyleClass() != null) {
				root.setAttribute("class", ipwd.getStyleClass());
			}
			if (ipwd.getStyle() != null) {
				root.setAttribute("style", ipwd.getStyle());
			} else {
				root.setAttribute("style", "margin-right:8px;");
			}

			Element pwdField = domCtx.createElement("input");
			pwdField.setAttribute("id", clientId + WRAPPER + PASSWORD);
			pwdField.setAttribute("name", clientId + WRAPPER + PASSWORD);
			pwdField.setAttribute("type", "text");

			if (ipwd.isDisabled()) {
				pwdField.setAttribute("disabled", "disabled");
			}
			// A maxlength of zero or less falls back to 200, and the script call below receives
			// the same fallback.
			pwdField.setAttribute("maxlength", String.valueOf(ipwd
					.getMaxlength() > 0 ? ipwd.getMaxlength() : 200));

			pwdField.setAttribute("onblur",
					"Dorado.submitPassword('" + clientId + WRAPPER
					+ HIDDEN + "','" + clientId + WRAPPER + PASSWORD
					+ "');");

			Element hidField = domCtx.createElement("input");
			hidField.setAttribute("id", clientId + WRAPPER + HIDDEN);
			hidField.setAttribute("name", clientId + WRAPPER + HIDDEN);
			hidField.setAttribute("type", "password");
			hidField.setAttribute("style", "display:none;");

			// The hidden field starts with the component's current value as a string, or empty
			// when there is none.
			if (ipwd.getValue() == null) {
				hidField.setAttribute("value", "");
			} else {
				hidField.setAttribute("value", ipwd.getValue().toString());
			}

			root.appendChild(pwdField);
			root.appendChild(hidField);
		}

		JavascriptContext.addJavascriptCall(facesContext, "Dorado."+ "iPassword('" + clientId
				+ WRAPPER + "', '" + String.valueOf(ipwd.getMaxlength() > 0 ? ipwd.getMaxlength() : 200)
				+ "');");
	}

	@Override
	public void decode(FacesContext context, UIComponent component) {
		super.decode(context, component);
		IPassword ipwd = (IPassword) component;
		String clientId = component.getClientId(context);
		Map<?, ?> reqParaMap = context.getExternalContext()
				.getRequestParameterMap();
		// When the hidden field is absent from the request, the submitted value is left untouched.
		if (reqParaMap.containsKey(clientId + WRAPPER + HIDDEN)) {
			ipwd.setSubmittedValue(reqParaMap.get(clientId + WRAPPER
					+ HIDDEN));
		}
	}

}
