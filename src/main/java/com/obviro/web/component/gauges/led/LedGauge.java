/*
 * JSF component holding the settings of a LED-style gauge chart (color bands, title, orientation,
 * upper limit and number suffix), which LedGaugeRenderer reads when encoding. The constructor
 * binds the renderer type and includes the chart script library through the current FacesContext,
 * so the component is expected to be created during a faces request.
 */
package com.obviro.web.component.gauges.led;

import com.obviro.web.component.gauges.AbstractGauge;
import com.obviro.web.component.util.JavaScriptUtil;

import javax.faces.context.FacesContext;

public class LedGauge extends AbstractGauge {

	public LedGauge() {
		setRendererType(RENDERER_TYPE);
		JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/flex/charts/FusionCharts.js");
	}

	public static final String RENDERER_TYPE = "com.obviro.faces.LedGauge";
	public static final String COMPONENT_FAMILY = "javax.faces.LedGauge";

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	LedColorRange range;
	String title;
	boolean isVertical;
	Double maxRange;
	String unit = "%";

	public LedColorRange getRange() {
		return range;
	}

	public void setRange(LedColorRange range) {
		this.range = range;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVertical() {
		return isVertical;
	}

	public void setVertical(boolean isVertical) {
		this.isVertical = isVertical;
	}

	/**
	 * Chosen by isVertical; the renderer sends this path to the client as the chart type.
	 */
	public String getSWF() {
		if (isVertical)
			return "/netview/flex/charts/gauges/VLED.swf";

		return "/netview/flex/charts/gauges/HLED.swf";
	}

	public Double getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(Double maxRange) {
		this.maxRange = maxRange;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
