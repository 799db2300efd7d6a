/*
 * Renders a UIChart3D as a div and queues a client-side Dorado.chart3d.Create call that builds the
 * chart inside it. encodeEnd collects the size, player file, transparency and link settings into a
 * JSON options object. It registers the chart's XML settings and its data rows as dynamic text
 * resources under the session key and passes the values register returns to the script. When the
 * chart has an item select listener, a hidden form field is added, the options carry the form and
 * field ids, and the XML is built with the chart's client id.
 */
package com.obviro.web.component.chart3d;

import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.web.component.chart.AbstractChartRenderer;
import com.obviro.web.component.util.ComponentUtils;
import com.google.gson.JsonObject;
import com.icesoft.faces.component.ext.renderkit.FormRenderer;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public class Chart3DRenderer extends AbstractChartRenderer {
    /**
     * The notice holds markup, so it is appended as an unescaped text node and stays as the div's
     * initial content.
     */
    private static final String NO_FLASH = "Flash version 10+ is required to view this content.<br><a href='http://www.adobe.com/products/flashplayer/' target='_blank'>Click here to download</a>";

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        // The root div and its notice are created only on the first render; later renders reuse
        // them and set the attributes on the existing node again.
        DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
        UIChart3D chart = (UIChart3D) uiComponent;
        // Stays null when no item select listener is set, and that null later selects the unlinked
        // branch.
        String hiddenField = null;
        String session = chart.getSessionKey();
        String dataXML = null;
        if (!domContext.isInitialized()) {
            Element root = domContext.createRootElement("div");
            domContext.setRootNode(root);
            setRootElementId(facesContext, root, uiComponent);
            root.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, NO_FLASH));
        }
        Element root = (Element) domContext.getRootNode();
        root.setAttribute("style", "width: 100%; height: 100%;");
        if (chart.getItemSelectListener() != null) {
            // The field name is derived from the chart and sent to the script as hiddenId, next to
            // the client id of the form that findForm returns.
            hiddenField = ComponentUtils.deriveCommonHiddenFieldName(facesContext, chart, "ChrtHdnFld");
            FormRenderer.addHiddenField(facesContext, hiddenField);
        }
        JsonObject options = new JsonObject();
        options.addProperty("chrtdivId", chart.getClientId(facesContext));
        options.addProperty("name", chart.getKey());
        options.addProperty("width", chart.getWidth());
        options.addProperty("height", chart.getHeight());
        options.addProperty("chartSWF", chart.getOptions().getSWF());
        // True only for a wmode containing "trans", for example "transparent"; a null wmode gives
        // false.
        options.addProperty("transparent", chart.getWmode() != null && chart.getWmode().indexOf("trans") > -1);
        if (hiddenField != null) {
            String formId = findForm(chart).getClientId(facesContext);
            options.addProperty("formId", formId);
            options.addProperty("hiddenId", hiddenField);
            options.addProperty("linked", 1);
            // Linked charts build their XML with the client id, which getXML stores for
            // getItemClick to place into each item link.
            dataXML = chart.getXML(chart.getClientId(facesContext));
        } else {
            options.addProperty("linked", 0);
            dataXML = chart.getXML();
        }
        if (chart.getWmode() != null) {
            options.addProperty("wmode", chart.getWmode());
        }
        // Register the settings and data as resources for the client script to load.
        boolean isNew = chart.isNew();
        // Both resources are registered on every render with the same isNew flag, and the
        // hasChanged queries below run only after both registrations.
        options.addProperty("xml", NVResourceProvider.register(session, chart.getKey(), ResourceType.TEXT_DYNAMIC, dataXML, isNew));
        options.addProperty("data", NVResourceProvider.register(session, chart.getDataKey(), ResourceType.TEXT_DYNAMIC, chart.getData(), isNew));
        boolean hasChanged = NVResourceProvider.hasChanged(session, chart.getDataKey());
        boolean configChanged = NVResourceProvider.hasChanged(session, chart.getKey());
        // A new chart always gets updateAll=true. Otherwise a changed settings resource gives
        // updateAll=true, and failing that, update carries whether the data resource changed.
        // Example: an existing chart with the same settings but new rows gets update=true.
        if (!isNew) {
            if (configChanged)
                options.addProperty("updateAll", configChanged);
            else options.addProperty("update", hasChanged);
        } else options.addProperty("updateAll", true);
        // The options JSON is embedded as the only argument, giving a call such as
        // Dorado.chart3d.Create({"chrtdivId":"...", ...});.
        JavascriptContext.addJavascriptCall(facesContext, String.format("Dorado.chart3d.Create(%s);", options.toString()));
    }
}
