package com.obviro.web.component.common;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.web.component.common.events.UpdateRequestEvent;
import com.google.gson.JsonObject;
import com.icesoft.faces.component.ext.renderkit.FormRenderer;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class UpdateIntervalRenderer extends DomBasicRenderer {
	protected static final Log log = LogFactory.getLog(UpdateIntervalRenderer.class);

	private static final String OPTION_ID = "id";
	private static final String OPTION_ACTIVE = "active";
	private static final String OPTION_UPDATE = "update";
	private static final String OPTION_INTERVAL = "interval";
	private static final String OPTION_FORMID = "formId";
	private static final String HIDDEN_FIELD_NAME = "poller";

	/**
	 * Every decode queues an update request, so the listener runs on each request that decodes
	 * this component.
	 */
	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent) {
		if (uiComponent instanceof UpdateInterval) {
			UpdateInterval component = (UpdateInterval) uiComponent;
			component.queueEvent(new UpdateRequestEvent(component));
		}
	}

	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		UpdateInterval component;
		DOMContext domContext;
		String clientId, formId, hiddenName;
		boolean hasChanged;

		domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
		component = (UpdateInterval) uiComponent;
		clientId = component.getClientId(facesContext);
		// findForm may find no enclosing form, leaving formId null; otherwise its client id is
		// the form the client updater submits.
		UIComponent form = findForm(component);
		formId = form == null ? null : form.getClientId(facesContext);
		if (!domContext.isInitialized()) {
			// create the input node
			Element root = domContext.createElement("input");
			domContext.setRootNode(root);
			setRootElementId(facesContext, root, uiComponent);
			root.setAttribute("name", clientId);
			root.setAttribute("type", "hidden");
		}

		hiddenName = getHiddenFieldName(facesContext, uiComponent);
		// Registers the hidden field with the form so its value is posted back.
		FormRenderer.addHiddenField(facesContext, getHiddenFieldName(facesContext, uiComponent));
		hasChanged = component.hasChanged();
		JsonObject options = buildOptions(hiddenName, formId, component);

		if (options != null) {
			// The client updater is only (re)created when the timeout changed since the last
			// encode, not on every render.
			if (hasChanged) {
				String call = String.format("Dorado.updater.Create(%s);", options);
				JavascriptContext.addJavascriptCall(facesContext, call);
			}
		}
	}

	/**
	 * For client id "form:poll" this gives "form:poll:j_idpoller".
	 */
	protected static String getHiddenFieldName(FacesContext facesContext, UIComponent uiComponent) {
		String parentClientId = uiComponent.getClientId(facesContext);
		String hiddenFieldName = parentClientId + ':' + "j_id" + HIDDEN_FIELD_NAME;
		return hiddenFieldName;
	}

	/**
	 * Builds javascript option to be passed to the client side updater.
	 * 
	 * @param clientId
	 *            the client id that sit at the base of the javascipt function.
	 * @param formId
	 *            the form id that should be updated with the dom updates
	 * @param component
	 *            the component supplying the listener, timeout and state
	 * @return the options, or null if the updater cannot be set up
	 */
	private JsonObject buildOptions(String clientId, String formId, UpdateInterval component) {
		// No listener means nothing to call on update, so no updater is set up and no error is
		// logged.
		if (component.getUpdateListener() == null) {
			return null;
		}
		if (formId == null) {
			// logError reads the listener's expression string, so it is only called after the null
			// listener check above.
			logError(component, "will not work since there is no parent form. [aborting]");
			return null;
		}
		if (component.getTimeout() == -1) {
			logError(component, "will not work since the timeout is not set. [aborting]");
			return null;
		}
		// Example: a timeout of 5 gives interval 5000, since the client expects milliseconds.
		JsonObject options = new JsonObject();
		// whether the poller should be running
		options.addProperty(OPTION_ACTIVE, component.isActive());
		// link to the parent dom tag
		options.addProperty(OPTION_ID, clientId);
		// link to the form to be submitted when the update is required.
		options.addProperty(OPTION_FORMID, formId);
		// the timeout given in seconds we multiply by 1000 to get
		// milliseconds.
		options.addProperty(OPTION_INTERVAL, component.getTimeout() * 1000);
		// do we want to do an update because the component has changed
		options.addProperty(OPTION_UPDATE, component.hasChanged());
		// rest the update state
		component.resetChanged();
		return options;
	}

	private void logError(UpdateInterval component, String message) {
		log.error("UpdateIntervalRenderer for " + component.getUpdateListener().getExpressionString() + " " + message);
	}

	public boolean getRendersChildren() {
		return false;
	}
}
