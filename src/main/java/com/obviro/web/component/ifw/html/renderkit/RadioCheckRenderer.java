package com.obviro.web.component.ifw.html.renderkit;

import com.icesoft.faces.component.ext.HtmlRadio;
import com.icesoft.faces.component.ext.renderkit.RadioRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Radio renderer that renders a single radio button ({@link HtmlRadio}, the library's subclass
 * included) as the option of its selectOneRadio; ICEfaces' own renderer knows only its exact class.
 */
public class RadioCheckRenderer extends RadioRenderer {

	@Override
	public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
		if (uiComponent instanceof HtmlRadio) {
			renderOption(facesContext, uiComponent);
		} else {
			super.encodeEnd(facesContext, uiComponent);
		}
	}
}
