/*
 * Renders a ColorPicker as a div holding a single input configured through its class attribute for
 * the jscolor script. On every encode it queues a jscolor.init() call so the script scans the page
 * again. decode reads the posted input, named client id plus "_colorPicker", into the submitted
 * value. encodeBegin and decode must use the same name.
 */
package com.obviro.web.component.toolkit;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class ColorPickerRenderer extends DomBasicRenderer {
	static final String CP = "_colorPicker";

	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		String clientId = uiComponent.getClientId(facesContext);
		DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		// The DOM is built only once per initialized context. The script call below still runs on
		// every encode.
		if (!domContext.isInitialized()) {
			ColorPicker cpicker = (ColorPicker) uiComponent;
			Element root = domContext.createRootElement("div");
			root.setAttribute("id", clientId);

			Element colorInput = domContext.createElement("input");
			String closeable = cpicker.isCloseButtonRendered() ? "pickerClosable:true"
					: "pickerClosable:false";
			// The class string carries the picker options. For example, with the close button on
			// it ends "pickerMode:'HVS',pickerClosable:true}".
			colorInput.setAttribute("class", String.format(
					"color {hash:true, required:false, pickerPosition:'right', pickerMode:'HVS',%s}",
					new Object[] { closeable }));
			colorInput.setAttribute("name", clientId + "_colorPicker");
			colorInput.setAttribute("value", (String) cpicker.getValue());
			// Seven characters fit a '#' and six hex digits, matching hash:true.
			colorInput.setAttribute("maxlength", "7");
			colorInput.setAttribute("size", "7");
			// Disabled inputs are not posted by browsers, so decode finds no parameter and leaves
			// the submitted value as the base decode set it.
			if (cpicker.isReadonly()) {
				colorInput.setAttribute("disabled", "disabled");
			}

			root.appendChild(colorInput);
		}

		JavascriptContext.addJavascriptCall(facesContext, "jscolor.init();");
	}

	public void decode(FacesContext facesContext, UIComponent component) {
		super.decode(facesContext, component);
		ColorPicker cpicker = (ColorPicker) component;
		// The key must match the input name set in encodeBegin.
		String colorPickerName = component.getClientId(facesContext) + "_colorPicker";
		Map<?, ?> reqMap = facesContext.getExternalContext().getRequestParameterMap();

		if (reqMap.containsKey(colorPickerName))
			cpicker.setSubmittedValue(reqMap.get(colorPickerName));
	}
}
