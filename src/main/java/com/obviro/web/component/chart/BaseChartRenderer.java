/*
 * Renders a chart as a div plus a client-side script call. encodeEnd sizes the div and registers a
 * hidden field when an item-select listener exists. It then builds a JSON options object from the
 * subclass's getOptions plus ids, formats and serialized data, and queues Dorado.chart.createChart
 * with it. The hidden field name is the same one decode in the parent renderer reads, which is how
 * clicks come back as events.
 */
package com.obviro.web.component.chart;

import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.web.component.util.ComponentUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.icesoft.faces.component.ext.renderkit.FormRenderer;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.IOException;
import java.util.Formatter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;

public abstract class BaseChartRenderer extends AbstractChartRenderer {

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        DOMContext domContext = DOMContext.attachDOMContext(facesContext, uiComponent);
        UIChart chart = (UIChart) uiComponent;
        
        // The root div is created only on the first render; later renders reuse the existing node
        // and just refresh its attributes.
        if(!domContext.isInitialized()){
            Element root = domContext.createRootElement("div");
            domContext.setRootNode(root);
            setRootElementId(facesContext, root, uiComponent);
        }
        Element root = (Element)domContext.getRootNode();
        if (chart.getHeight() == null) {
        	root.setAttribute("style", "width: 100%; height: 100%;");
        } else {
	        // %% escapes the percent sign for String.format, so a height of "300px" yields "width:
	        // 100%; height: 300px;".
	        root.setAttribute("style",
	                String.format("width: 100%%; height: %s;", chart.getHeight()));
        }
        
        if(chart.getItemSelectListener() != null) {
            FormRenderer.addHiddenField(facesContext, ComponentUtils.deriveCommonHiddenFieldName(facesContext, chart, CHART_HIDDEN_VAR));
        }
        
        JsonObject options = getOptions(chart).json();
        options.addProperty(CHARTDIV_ID, chart.getClientId(facesContext));
        if(chart.getItemSelectListener() != null) {
            options.addProperty(FORM_ID, findForm(chart).getClientId(facesContext));
        }
        options.addProperty(HIDDEN_ID, ComponentUtils.deriveCommonHiddenFieldName(facesContext, chart, CHART_HIDDEN_VAR));
        options.addProperty(DATASOURCE, NVResourceProvider.register(chart.getSessionKey(), chart.getId(), ResourceType.TEXT , getDataSource(chart)));
        if(chart.getWmode() != null) {
            options.addProperty(WMODE, chart.getWmode());
        }
        options.addProperty(XFORMAT, chart.getXFormat().axisValue());
        // NUMBER adds no numberFormat property.
        if(chart.getNumberFormat() == NumberFormat.CURRENCY) {
            options.addProperty(FORMAT_NUMBER, "currency");
        } else if (chart.getNumberFormat() == NumberFormat.DECIMAL) {
            options.addProperty(FORMAT_NUMBER, "decimal");
        }
        options.addProperty(CHART_NAME, chart.getWidgetVar());
        
        Formatter f = new Formatter();
        String opts = options.toString();
        f.format("Dorado.chart.createChart(%s);", opts);
        // The Formatter is closed in finally even if queuing the script fails.
        try {
             JavascriptContext.addJavascriptCall(facesContext, f.toString());
        } finally {
            f.close();
        }
    }

    protected abstract IJSOptions getOptions(UIChart chart);
    
    /**
     * Serializes the chart's value to JSON with Gson; this string is what gets registered as the
     * data source.
     */
    private String getDataSource(UIChart chart) {
        return new Gson().toJson(chart.getValue()).toString();
    }
  
}
