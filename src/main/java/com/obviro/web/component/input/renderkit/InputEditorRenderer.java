/*
 * Renders a code editor as a container div with an inner target div, and hands its settings to a
 * client script as a JSON options object. The markup and the script call are produced only while
 * the DOM context is not yet initialized, so later renders add neither.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.input.InputEditor;
import com.google.gson.JsonObject;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicInputRenderer;
import com.icesoft.util.pooling.ClientIdPool;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class InputEditorRenderer extends DomBasicInputRenderer {
	static final String OPT_READONLY = "readonly";
	static final String OPT_MODE = "mode";
	static final String OPT_VALUE = "value";
	static final String OPT_BUTTONS = "buttons";
	static final String OPT_GUTTER = "gutter";
	static final String OPT_TOOLBAR = "toolbar";
	static final String OPT_FORMID = "formId";
	static final String OPT_UPDATE = "update";
	static final String OPT_INSERT_AT = "insertAt";

	public void encodeBegin(FacesContext facesContext, UIComponent uiComponent)
	throws IOException {
		String clientId = uiComponent.getClientId(facesContext);

		InputEditor editor = (InputEditor) uiComponent;
		DOMContext domContext = DOMContext.attachDOMContext(facesContext,
				uiComponent);
		if (!domContext.isInitialized()) { // create the default root elem if no
			// template given
			Element root = domContext.createRootElement("div");
			// Both ids derive from the client id and pass through ClientIdPool: "f" gives
			// "fcontainer" and "feditor".
			root.setAttribute("id", ClientIdPool.get(clientId + "container"));
			root.setAttribute("class", editor.getStyleClass());
			if ( editor.getStyle() != null ) {
				// With the toolbar on, a 25px bottom margin is placed before the user's style.
				// When no style is set, the root gets no style attribute at all.
				if ( editor.isToolbarEnabled() ) {
					root.setAttribute("style", "margin-bottom:25px;" + editor.getStyle());					
				}
				else {
					root.setAttribute("style", editor.getStyle());
				}
			}
			Element div = domContext.createElement("div");
			root.appendChild(div);
			div.setAttribute("id", ClientIdPool.get(clientId + "editor"));
			JsonObject options = new JsonObject();
			options.addProperty(OPT_READONLY, editor.isReadonly());
			options.addProperty(OPT_GUTTER, editor.isGutterEnabled());
			options.addProperty(OPT_TOOLBAR, editor.isToolbarEnabled());
			// The mode option carries the MIME type of the editor's syntax mode.
			options.addProperty(OPT_MODE, editor.getSyntaxMode().getMimeType());
			
			UIComponent parentForm = findForm(editor);
			if (parentForm != null) {
				options.addProperty(OPT_FORMID, parentForm.getClientId(facesContext));
			}
			
			// Initial text is sent only when there is no insert-at text. The update flag is true
			// if the value changed or the editor is readonly.
			if ( editor.getValue() != null && !editor.hasInsertAt()) {
				options.addProperty(OPT_VALUE, editor.getValue() + "");
				options.addProperty(OPT_UPDATE, editor.hasChanged() || editor.isReadonly());
			}
			// When insert-at text exists, it is sent instead of the value and update pair.
			if ( editor.hasInsertAt() ) {
				options.addProperty(OPT_INSERT_AT, editor.getInsertText());
			}
			
			JavascriptContext.addJavascriptCall(facesContext, "Dorado."
					+ "Editor.create('" + clientId + "'," + options.toString()
					+ ");");
			domContext.stepOver();
		}
	}
}
