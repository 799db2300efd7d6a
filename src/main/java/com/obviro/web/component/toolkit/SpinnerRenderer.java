/*
 * Turns a Spinner into an ICEfaces DOM tree and reads its typed value back. encodeBegin builds the
 * root div, the wrapper div, the text input and, for editable spinners, the increment and
 * decrement links the first time the DOMContext is set up. On later passes it only finds the input
 * and rewrites its value attribute. The Dorado client functions wired into the markup get the
 * input id, the step factor and the min or max bound as literal script arguments. decode copies
 * the '_spinner' request parameter into the submitted value, which works only because the input's
 * name uses that same suffix.
 */
package com.obviro.web.component.toolkit;

import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicInputRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

/**
 * Renders a Spinner as a root div holding a wrapper div with a text input and, unless read-only,
 * up and down buttons; decode reads the submitted value back from the input's request parameter,
 * which is then converted and validated as any input's.
 */
public class SpinnerRenderer extends DomBasicInputRenderer {
	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {

		String clientId = component.getClientId(context);
		// The DOMContext keeps the tree between renders, which is what lets the else branch below
		// reuse the input built on an earlier pass.
		DOMContext domContext = DOMContext.attachDOMContext(context, component);
		// Builds the DOM only on the first render of this component; later renders only refresh
		// the input's value.
		if (!domContext.isInitialized()) {
			Spinner sp = (Spinner) component;
			Element spinnerRootElem = domContext.createRootElement("div");
			spinnerRootElem.setAttribute("id", clientId);
			if (sp.getStyleClass() != null) {
				spinnerRootElem.setAttribute("class", sp.getStyleClass());
			}

			Element spinnerWrapperElem = domContext.createElement("div");
			spinnerWrapperElem.setAttribute("id", clientId + "_wrapper");
			spinnerWrapperElem.setAttribute("class", "ui-spinner ui-widget");

			String inputId = clientId + "_spinner";
			// Input field
			Element inputSpinnerElem = domContext.createElement( "input"  );
			inputSpinnerElem.setAttribute("class", "iceInpTxt ui-spinner-input");
			inputSpinnerElem.setAttribute("id", inputId);
			// The name must stay clientId + "_spinner", because decode looks up exactly that
			// parameter; changing one without the other loses submitted values.
			inputSpinnerElem.setAttribute("name", clientId + "_spinner");
			inputSpinnerElem.setAttribute("autocomplete", "off");
			if (sp.getStyle() != null) {
				inputSpinnerElem.setAttribute("style", sp.getStyle());
			}
			
			if (sp.getAttributes()!=null){
				if (sp.getAttributes().get("onmouseover") != null){
					inputSpinnerElem.setAttribute("onmouseover", sp.getAttributes().get("onmouseover") + "");
				}
				if (sp.getAttributes().get("onmouseout") != null){
					inputSpinnerElem.setAttribute("onmouseout", sp.getAttributes().get("onmouseout") + "");					
				}

				if (sp.getAttributes().get("onmousemove") != null){
					inputSpinnerElem.setAttribute("onmousemove", sp.getAttributes().get("onmousemove") + "");					
				}
			}

			if (sp.isReadonly()){
				// Browsers do not submit disabled inputs, so for a read-only spinner decode finds
				// no '_spinner' parameter and the component keeps its previous value.
				inputSpinnerElem.setAttribute("disabled", "disabled");
			}
			
			// A null value is shown as the spinner's lower bound (0 without one) rather than as an
			// empty field.
			if (sp.getValue() == null) {
				// For example, a null value with min 5 shows "5", and with no min it shows "0".
				inputSpinnerElem.setAttribute("value", String.valueOf(sp.getMin() != null ? sp.getMin() : 0));
			} else {
				inputSpinnerElem.setAttribute("value", sp.getValue()
						.toString());
			}
			inputSpinnerElem.setAttribute("type", "text");
			inputSpinnerElem.setAttribute("onkeypress", "return Dorado.isNumberKey(event)");
			// The bounds are joined in as script literals: min 0 and max 10 give
			// Dorado.checkFieldValue('f:sp_spinner', 0, 10); and a null bound is written as the
			// word null.
			inputSpinnerElem.setAttribute("onchange", "Dorado.checkFieldValue('" + inputId + "', " + sp.getMin() + ", " + sp.getMax()+ ");");

			spinnerWrapperElem.appendChild(inputSpinnerElem);
			spinnerRootElem.appendChild(spinnerWrapperElem);

			// The early return comes after the input is attached, so read-only spinners still
			// render the input but get no increment or decrement links.
			if (sp.isReadonly())
				return;
			// Increase Button Renderer
			Element incBtnElem = domContext .createElement("a");
			incBtnElem.setAttribute("id", clientId + "_incLink");
			incBtnElem.setAttribute("class", "ui-spinner-button ui-spinner-up ui-corner-tr ui-button ui-widget ui-state-default ui-button-text-only");
			// A tabindex of -1 keeps the link out of the keyboard tab order, so tabbing moves
			// between inputs rather than through the buttons.
			incBtnElem.setAttribute("tabindex", "-1");

			String incBtnId = clientId + "_incBtn";			
			Element incSpan = domContext.createElement("span");
			incSpan.setAttribute("class", "ui-button-text");
			incSpan.setAttribute("style", "cursor:pointer");		
			incSpan.setAttribute("id",incBtnId );

			// Hover and click both call Dorado.holdInc with the button id, the input id, the step
			// factor and the upper bound; with step 1 and max 10 the call ends in ', 1, 10)'.
			incSpan.setAttribute("onmouseover", "Dorado.holdInc('"
								+ incBtnId + "', '" 
								+ inputId + "', " 
								+ sp.getStepFactor()+ ", " 
								+ sp.getMax() + ")");
			incSpan.setAttribute("onclick", "Dorado.holdInc('"
					+ incBtnId + "', '" 
					+ inputId + "', " 
					+ sp.getStepFactor()+ ", " 
					+ sp.getMax() + ")");

			Element incSpanI = domContext.createElement("span");
			incSpanI.setAttribute("class","ui-icon ui-icon-triangle-1-n");
			incSpanI.setAttribute("id", clientId + "_incIcon");

			incSpan.appendChild(incSpanI);
			incBtnElem.appendChild(incSpan);
			spinnerWrapperElem.appendChild(incBtnElem);
			
			// Decrease Button Renderer
			Element decBtnElem = domContext .createElement("a");
			decBtnElem.setAttribute("id", clientId + "_decLink");
			decBtnElem.setAttribute("class", "ui-spinner-button ui-spinner-down ui-corner-br ui-button ui-widget ui-state-default ui-button-text-only");
			decBtnElem.setAttribute("tabindex", "-1");

			String decBtnId = clientId + "_decBtn";			
			Element decSpan = domContext.createElement("span");
			decSpan.setAttribute("class", "ui-button-text");
			decSpan.setAttribute("style", "cursor:pointer");		
			decSpan.setAttribute("id",decBtnId );
			
			// These mirror the increment handlers but pass the lower bound, so step 2 and min 0
			// give Dorado.holdDec(..., 2, 0).
			decSpan.setAttribute("onmouseover", "Dorado.holdDec('"
							+ decBtnId + "', '" 
							+ inputId + "', " 
							+ sp.getStepFactor()+ ", " 
							+ sp.getMin() + ")");
			decSpan.setAttribute("onclick", "Dorado.holdDec('"
							+ decBtnId + "', '" 
							+ inputId + "', " 
							+ sp.getStepFactor()+ ", " 
							+ sp.getMin() + ")");

			Element decSpanI = domContext.createElement("span");
			decSpanI.setAttribute("class","ui-icon ui-icon-triangle-1-s");
			decSpanI.setAttribute("id", clientId + "_decIcon");

			decSpan.appendChild(decSpanI);
			decBtnElem.appendChild(decSpan);
			spinnerWrapperElem.appendChild(decBtnElem);
		} else {
			Spinner sp = (Spinner) component;
			// The input is found by position (root div, then wrapper div, then input), so the
			// appendChild order above must keep the input as the wrapper's first child.
			Element inputSpinnerElem = (Element) domContext.getRootNode().getFirstChild().getFirstChild();
			inputSpinnerElem.setAttribute("value", sp.getValue() == null
					? String.valueOf(sp.getMin() != null ? sp.getMin() : 0) : sp.getValue().toString());
		}
	}

	@Override
	public void decode(FacesContext context, UIComponent component) {
		// The base decode runs first, so when the '_spinner' parameter is present the value set
		// below replaces whatever it stored.
		super.decode(context, component);

		Spinner sp = (Spinner) component;
		String clientId = sp.getClientId(context);
		String inputClientId = clientId + "_spinner";
		Map<?, ?> requestMap = context.getExternalContext()
				.getRequestParameterMap();

		// The submitted value is only set when the parameter is present, so a missing field keeps
		// the previous value.
		if (requestMap.containsKey(inputClientId)) {
			sp.setSubmittedValue(requestMap.get(inputClientId));
		}
	}
}
