/*
 * Pie chart component whose settings collect in initMap. Most setters store both a field and an
 * initMap entry. getDataString adds the current value under "data" and serialises the whole map to
 * JSON with Gson, which the renderer sends to the client. Setting an item-select listener adds
 * partialSubmit to the map, and broadcast invokes that listener for PieSliceSelectEvent. setCx,
 * setCy and setEnableLegend touch only fields, so those settings never reach the JSON.
 */
package com.obviro.web.component.svgcharts;

import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.svgcharts.events.PieSliceSelectEvent;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

public class SVGPieChart extends SVGChart {

	public static final String COMPONENT_FAMILY = "com.obviro.faces.SVGPieChart";
	public static final String RENDERER_TYPE = "com.obviro.faces.SVGPieChartRenderer";

	/**
	 * Keys stay in this map until a setter overwrites them or setInitMap replaces the map. Flags
	 * such as update therefore persist into every later serialisation.
	 */
	Map<String, Object> initMap = Maps.newHashMap();

	Map<String, WebColor> sliceColor = Maps.newHashMap();
	String dataString;
	String formatString;
	String categoryField;
	String legendPosition;
	String dataField;

	String title;
	String sliceOut;
	String customDataFieldString;
	int width;
	int widthPercent;

	int height;

	int cx;

	int cy;

	int printWidth;
	int printHeight;

	/**
	 * Filled by setValue, or refreshed from the "value" value expression each time getValue runs.
	 */
	List<Object> value;
	ArrayList<String> legendTooltips;

	boolean isDoughnut;

	boolean enableLegend;

	boolean hideDataLabel;

	boolean customDataField;
	boolean legendValue;

	public boolean isDefaultTooltip() {
		return isDefaultTooltip;
	}

	public void setDefaultTooltip(boolean isDefaultTooltip) {
		this.isDefaultTooltip = isDefaultTooltip;
		initMap.put("defaultLegendTooltip", isDefaultTooltip);
	}

	/**
	 * Backs isDefaultTooltip and setDefaultTooltip above. In the JSON it is sent under the key
	 * defaultLegendTooltip.
	 */
	boolean isDefaultTooltip;

	MethodExpression itemSelectListener;

	public SVGPieChart() {
		setRendererType(RENDERER_TYPE);
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public Map<String, Object> getInitMap() {
		return initMap;
	}

	public void setInitMap(Map<String, Object> initMap) {
		this.initMap = initMap;
	}

	/**
	 * Calling this changes the map by putting "data" into it, and it overwrites dataString. A
	 * value passed to setDataString is therefore replaced on the next call.
	 */
	public String getDataString() {
		initMap.put("data", getValue());
		Gson gson = new Gson();
		dataString = gson.toJson(initMap);
		return dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	public boolean isCustomDataField() {
		return customDataField;
	}

	public void setCustomDataField(boolean customDataField) {
		this.customDataField = customDataField;
		initMap.put("customDataField", customDataField);
	}

	public String getCustomDataFieldString() {
		return customDataFieldString;
	}

	public boolean isLegendValue() {
		return legendValue;
	}

	public void setLegendValue(boolean legendValue) {
		this.legendValue = legendValue;
		initMap.put("legendValue", legendValue);
	}

	public ArrayList<String> getLegendTooltips() {
		return legendTooltips;
	}

	public void setLegendTooltips(ArrayList<String> legendTooltips) {
		this.legendTooltips = legendTooltips;
		initMap.put("legendTooltips", legendTooltips);
	}

	public void setCustomDataFieldString(String customDataFieldString) {
		this.customDataFieldString = customDataFieldString;
		initMap.put("customDataFieldString", customDataFieldString);
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
		initMap.put("formatString", formatString);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		initMap.put("title", title);
	}

	public boolean isDoughnut() {
		return isDoughnut;
	}

	public void setSliceOut(String sliceOut) {
		this.sliceOut = sliceOut;
		initMap.put("sliceOut", sliceOut);
	}

	public boolean isHideDataLabel() {
		return hideDataLabel;
	}

	public void setHideDataLabel(boolean hideDataLabel) {
		this.hideDataLabel = hideDataLabel;
		initMap.put("hideDataLabel", hideDataLabel);
	}

	/**
	 * Writes the same sliceOut key as setSliceOut, with the value "reset", replacing any slice
	 * setting made before.
	 */
	public void reset() {
		sliceOut = "reset";
		initMap.put("sliceOut", sliceOut);
	}

	/**
	 * Nothing here removes update, so it stays true for every later getDataString call.
	 */
	public void forceRefresh() {
		initMap.put("update", true);
	}

	public void setDoughnut(boolean isDoughnut) {
		this.isDoughnut = isDoughnut;
		initMap.put("isDoughnut", isDoughnut);
	}

	public Map<String, WebColor> getSliceColor() {
		return sliceColor;
	}

	/**
	 * A null map is ignored and the earlier colours stay. Otherwise each WebColor becomes its
	 * toHTML string, and isColorList false marks colors as a map. A null colour value in the map
	 * throws NullPointerException.
	 */
	public void setSliceColor(Map<String, WebColor> sliceColor) {
		if (sliceColor != null) {
			this.sliceColor = sliceColor;
			Map<String, String> colors = Maps.newHashMap();
			for (Map.Entry<String, WebColor> entry : this.sliceColor.entrySet()) {
				colors.put(entry.getKey(), entry.getValue().toHTML());
			}
			initMap.put("colors", colors);
			initMap.put("isColorList", false);
		}
	}

	/**
	 * Shares the colors key with setSliceColor, so whichever runs last decides both colors and
	 * isColorList.
	 */
	public void setColorList(String colors) {
		initMap.put("colors", colors);
		initMap.put("isColorList", true);
	}

	public String getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(String legendPosition) {
		initMap.put("legendPosition", legendPosition);
		this.legendPosition = legendPosition;
	}

	public boolean isEnableLegend() {
		return enableLegend;
	}

	/**
	 * Only the field is set, and nothing is put in initMap.
	 */
	public void setEnableLegend(boolean enableLegend) {
		this.enableLegend = enableLegend;
	}

	public String getCategoryField() {
		return categoryField;
	}

	public void setCategoryField(String categoryField) {
		this.categoryField = categoryField;
		initMap.put("categoryField", categoryField);
	}

	public String getDataField() {
		return dataField;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
		initMap.put("dataField", dataField);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		initMap.put("width", width);
	}

	public int getWidthPercent() {
		return widthPercent;
	}

	public void setWidthPercent(int widthPercent) {
		this.widthPercent = widthPercent;
		initMap.put("widthPercent", widthPercent);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		initMap.put("height", height);
	}

	public int getCx() {
		return cx;
	}

	/**
	 * cx and cy are kept only as fields and are not serialised.
	 */
	public void setCx(int cx) {
		this.cx = cx;
	}

	public int getCy() {
		return cy;
	}

	public void setCy(int cy) {
		this.cy = cy;
	}

	/**
	 * Stored only in the map, and no getter exists.
	 */
	public void setDecimalComma(boolean decimalComma) {
		initMap.put("decimalComma", decimalComma);
	}

	/*
	 ************************************************************
	 * METHODS
	 ************************************************************
	 */

	@SuppressWarnings("unchecked")
	public Object getValue() {

		// When a "value" expression is bound, it is evaluated on each call and cached in the
		// field. Otherwise the value from setValue is returned. A non-List result fails the cast
		// with ClassCastException.
		ValueExpression ve = getValueExpression("value");
		if (ve != null) {
			value = (List<Object>) ve.getValue(getFacesContext().getELContext());
		}

		return value;
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		this.value = (List<Object>) value;
	}

	public MethodExpression getItemSelectListener() {
		return itemSelectListener;
	}

	/**
	 * partialSubmit is set to true even when the listener passed is null.
	 */
	public void setItemSelectListener(MethodExpression itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
		initMap.put("partialSubmit", true);
	}

	/**
	 * The parent's broadcast runs first. The listener is then invoked only for
	 * PieSliceSelectEvent, with the event as its single argument, and nothing happens if no
	 * listener is set.
	 */
	public void broadcast(FacesEvent event) throws AbortProcessingException {

		super.broadcast(event);

		FacesContext facesContext = FacesContext.getCurrentInstance();

		if (event instanceof PieSliceSelectEvent) {

			MethodExpression me = getItemSelectListener();
			if (me != null) {
				me.invoke(facesContext.getELContext(), new Object[] { event });
			}
		}
	}

	/**
	 * The size is stored in fields as well as the map, because the renderer reads printWidth and
	 * printHeight directly to size its hidden print div.
	 */
	public void print(boolean enable, int width, int height) {
		initMap.put("print", enable);
		printWidth = width;
		printHeight = height;
		initMap.put("printWidth", width);
		initMap.put("printHeight", height);
	}

	public void setWaterMark(String companyName) {
	}
}
