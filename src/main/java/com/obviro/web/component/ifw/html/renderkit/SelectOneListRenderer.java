/*
 * A listbox renderer that, after the standard output, queues a client-side script call that
 * initializes the select by its client id.
 */
package com.obviro.web.component.ifw.html.renderkit;

import com.icesoft.faces.component.ext.renderkit.ListboxRenderer;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class SelectOneListRenderer extends ListboxRenderer {
	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		super.encodeEnd(facesContext, uiComponent);
		// Queued after super.encodeEnd, so the call names markup already rendered under this
		// client id.
		JavascriptContext.addJavascriptCall(facesContext, "Dorado.initSelect('" + 
				uiComponent.getClientId(facesContext) + "');"); 
	}
}
