/*
 * An input-text renderer that writes an HTML5 placeholder attribute from
 * HtmlInputText.getPlaceHolder before the inherited attributes.
 */
package com.obviro.web.component.ifw.html.renderkit;

import com.obviro.web.component.ifw.html.HtmlInputText;
import com.icesoft.faces.component.ext.renderkit.InputTextRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class Html5InputTextRenderer extends InputTextRenderer {

    @Override
    protected void renderHtmlAttributes(FacesContext facesContext, ResponseWriter writer,
            UIComponent uiComponent) throws IOException {
        HtmlInputText it = (HtmlInputText) uiComponent;
        // The cast above means only HtmlInputText components work here; the attribute is skipped
        // only for null, so an empty string still yields an empty placeholder.
        if (it.getPlaceHolder() != null) {
            writer.writeAttribute("placeholder", it.getPlaceHolder(), null);
        }
        super.renderHtmlAttributes(facesContext, writer, uiComponent);
    }

    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        super.encodeBegin(facesContext, uiComponent);
        uiComponent.getClientId(facesContext);
    }

}
