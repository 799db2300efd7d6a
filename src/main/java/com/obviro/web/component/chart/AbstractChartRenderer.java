/*
 * Decodes chart item clicks on a postback. It reads a hidden request field named for the chart,
 * splits its value at '@' into two tokens, and queues an ItemSelectEvent carrying item and series
 * indexes for the chart's listeners.
 */
package com.obviro.web.component.chart;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.web.component.chart.events.ItemSelectEvent;
import com.obviro.web.component.chart3d.ColumnBarChart;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public abstract class AbstractChartRenderer extends DomBasicRenderer  implements IChartDefs {
	protected static final Log log = LogFactory.getLog(AbstractChartRenderer.class);
	
    @Override
    public void decode(FacesContext facesContext, UIComponent component) {
        if(component instanceof CartesianChart){
            CartesianChart chart = (CartesianChart) component;
            Map<String, String> params = facesContext.getExternalContext().getRequestParameterMap();
            String hiddenField = ComponentUtils.deriveCommonHiddenFieldName(facesContext, chart, CHART_HIDDEN_VAR);
            if(params.containsKey(hiddenField)){
                String val = params.get(hiddenField);
                // Only values holding an '@' are handled; an empty or missing value queues no
                // event.
                if(val != null && val.trim().length() > 0 && val.indexOf("@") > -1){
                    String[] vals = val.split("@");
                    int itemIndex = Integer.parseInt(vals[0]);
                    int seriesIndex = 0;
                    // Column bar charts send the series index first and an item key second, and
                    // the key maps to an item index through multiMap, defaulting to 0. So "2@Q3"
                    // with Q3 mapped to 4 yields item 4, series 2, while other charts read "5@1"
                    // as item 5, series 1.
                    if(chart instanceof ColumnBarChart){
                        seriesIndex = itemIndex;
                        ColumnBarChart cbc = (ColumnBarChart) chart;
                        itemIndex = cbc.multiMap.containsKey(vals[1]) ? cbc.multiMap.get(vals[1]) : 0;
                    }else{
                        seriesIndex = Integer.parseInt(vals[1]);
                    }
                    component.queueEvent(new ItemSelectEvent(component, itemIndex, seriesIndex));
                }
            }
        }
    }
    
    @Override
    public boolean getRendersChildren() {
    	return false;
    }
    
}
