/*
 * Collects LED gauge settings in the svgGaugeData map, which getGaugeData serialises to JSON with
 * Gson for the renderer. The constructor puts the two threshold lists into the map, so values
 * added later by setThresholds appear in the JSON without being put again. height, width and
 * hideBorder are also kept as fields, because the renderer reads them directly.
 */
package com.obviro.web.component.svgcharts;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class SVGLedGauge extends SVGChart {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.SVGLedGauge";
	public static final String RENDERER_TYPE = "com.obviro.faces.SVGLedGaugeRenderer";
	public Map<String, Object> svgGaugeData = Maps.newHashMap();
	public int height;
	public int width;
	/**
	 * When true, the renderer leaves out its border and background style.
	 */
	public boolean hideBorder;

	/**
	 * The two lists run in parallel: entry i of thresholdValue pairs with entry i of
	 * thresholdColor.
	 */
	ArrayList<Integer> thresholdValue = Lists.newArrayList();
	ArrayList<String> thresholdColor = Lists.newArrayList();

	public SVGLedGauge() {
		setRendererType(RENDERER_TYPE);
		svgGaugeData.put("thresholdValue", thresholdValue);
		svgGaugeData.put("thresholdColor", thresholdColor);
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public void setHeight(int height) {
		this.height = height;
		svgGaugeData.put("height", height);
	}

	public void setWidth(int width) {
		this.width = width;
		svgGaugeData.put("width", width);
	}

	/**
	 * The cast truncates toward zero, so 99.9 is stored as 99.
	 */
	public void setMaxRange(double max) {
		svgGaugeData.put("max", (int) max);
	}

	public void setUnit(String unit) {
		svgGaugeData.put("unit", unit);
	}

	/**
	 * Only max and color are recorded, appended in call order. min is not stored anywhere, and
	 * calling twice with the same max adds a duplicate pair.
	 */
	public void setThresholds(int min, int max, String color) {
		this.thresholdValue.add(max);
		this.thresholdColor.add(color);
	}

	public void setDirection(int isVertical) {
		svgGaugeData.put("direction", isVertical);
	}

	/**
	 * The title goes only into the JSON map and is not passed to the parent's setTitle.
	 */
	@Override
	public void setTitle(String title) {
		svgGaugeData.put("title", title);
	}

	public String getGaugeData() {
		Gson gson = new Gson();
		String data = gson.toJson(svgGaugeData);
		return data;
	}

}
