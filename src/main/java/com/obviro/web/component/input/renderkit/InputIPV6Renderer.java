/*
 * Renders an IPv4/IPv6 text field inside a wrapper div with the id "<clientId>_div" and the class
 * "ipv6field". Before delegating to the inherited text renderer, it sets a keypress filter and a
 * background style chosen by the v6-only flag. The title is cleared during the inherited
 * encodeBegin and restored afterwards. encodeEnd closes the wrapper div after the inherited end.
 */
package com.obviro.web.component.input.renderkit;

import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.input.InputIPV6V4;
import com.icesoft.faces.component.ext.renderkit.InputTextRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class InputIPV6Renderer extends InputTextRenderer {

    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        ResponseWriter writer = facesContext.getResponseWriter();
        String clientId = uiComponent.getClientId(facesContext);
        InputIPV6V4 ip = (InputIPV6V4)uiComponent;
        String title = ip.getTitle();
        // The title goes into a tooltip wrapper. It is then nulled so the inherited renderer does
        // not also write it, and it is put back after super.encodeBegin.
        BuilderUtil.wrapToolTip(ip, title);
        
        ip.setTitle(null);
        String iponly = String.format("return Dorado.ipOnly(this, event, %s, %s);", ip.isV6Only() ? "true" : "false", ip.isSubnet() ? "true" : "false");
        // These calls overwrite any onkeypress or style the page set on the component, on each
        // render.
        ip.setOnkeypress(iponly);
        String inputStyle = "background-color: #ffffff!important; width:90%; max-width: 230px; background: url(/netview/images/forms/" +(ip.isV6Only() ? "v6.png":"v46.png") + ") no-repeat scroll right";
        ip.setStyle(inputStyle);
        writer.startElement("div", uiComponent);
        writer.writeAttribute("id", clientId + "_div", "id");
        writer.writeAttribute("class", "ipv6field", "class");
        super.encodeBegin(facesContext, uiComponent);
        ip.setTitle(title);
    }

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        super.encodeEnd(facesContext, uiComponent);
        // The div must be closed here, after the input's own end tag, so that the input stays
        // nested in the div opened in encodeBegin.
        facesContext.getResponseWriter().endElement("div");
    }
}
