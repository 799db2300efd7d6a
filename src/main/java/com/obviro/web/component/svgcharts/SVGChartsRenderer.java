/*
 * Turns chart request parameters into server events. A pie click is parsed from its JSON parameter
 * and sets the chart's slice state before a select event is queued. A print parameter carries a
 * data URL whose base64 payload is decoded and queued as a print event. Print mode is switched off
 * on every decode.
 */
package com.obviro.web.component.svgcharts;

import com.obviro.web.component.svgcharts.events.PieSliceSelectEvent;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.google.gson.Gson;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.util.Base64;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public abstract class SVGChartsRenderer extends DomBasicRenderer {

	public void decode(FacesContext context, UIComponent component) {
		Map<?, ?> reqMap = context.getExternalContext().getRequestParameterMap();
		SVGChart chart = (SVGChart)component;
		if(reqMap.containsKey("pie_click_event")){
			Gson gson = new Gson();
			PieSliceSelectEvent psse = new PieSliceSelectEvent(chart, gson.fromJson(reqMap.get("pie_click_event").toString(), SVGPieChartJsonObject.class).getIndex(),
									gson.fromJson(reqMap.get("pie_click_event").toString(), SVGPieChartJsonObject.class).getIndex());
			// A reset click stores "reset"; any other click stores the clicked index as text.
			if(gson.fromJson(reqMap.get("pie_click_event").toString(), SVGPieChartJsonObject.class).isReset() == true){
				chart.setSliceOut("reset");
			}
			else{
				chart.setSliceOut(Integer.toString(gson.fromJson(reqMap.get("pie_click_event").toString(), SVGPieChartJsonObject.class).getIndex()));
			}
			chart.queueEvent(psse);
		}
		if(reqMap.containsKey("print_event")){
			String dataURL = reqMap.get("print_event").toString();
			// Drops everything up to the first comma, the data URL header. Without a comma,
			// indexOf gives -1, so the whole string is decoded.
			byte[] output = convert(dataURL.substring(dataURL.indexOf(",") + 1));
			PrintChartEvent pce = new PrintChartEvent(chart, output);
			chart.queueEvent(pce);
		}
		chart.print(false, 0, 0);
	}
	
	public byte[] convert(String dataURL) {
		byte[] buf = null;
		try{
			buf = new byte[]{(byte)0x12, (byte)'#'};
			// The MIME decoder tolerates line breaks in the payload; on an
			// IllegalArgumentException the error is printed and buf keeps its earlier value.
			buf = Base64.getMimeDecoder().decode(dataURL);
		}
		catch(IllegalArgumentException err){
			System.err.println(err);
		}
		return buf;
	}
}
