/*
 * Backs a JSF line-chart component. Most setters store a field and also mirror the value into
 * initMap, which getInitString serializes with Gson for the client call. getDataString reads the
 * bound value list, turns it into a Gson JSON tree and passes it to processCSV in canvas mode or
 * to processJson otherwise; both store their result in dataString. Both converters walk
 * getSeries() for property names, so series must be set before data is rendered. setValue swaps
 * the data and flags a refresh together with the time zone offset.
 */
package com.obviro.web.component.svgcharts;

import com.obviro.web.component.chart3d.ChartSeries;
import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.el.ValueExpression;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;

public class LineGraph extends SVGChart {
	
	public static final String COMPONENT_FAMILY = "com.obviro.faces.LineGraph";
	public static final String RENDERER_TYPE = "com.obviro.faces.LineGraphRenderer";
	
	/**
	 * Options sent to the client; each key becomes a JSON property name when getInitString
	 * serializes the map.
	 */
	Map<String, Object> initMap=Maps.newHashMap();
	String initString, dataString;
	List<ChartSeries> series;
	List<ChartGuide> guides;
	double minY,maxY;
	int granularity;
	int width, widthPercentage, height, curveAmount, strokeWidth, dotRadius, focusRadius, printWidth, printHeight, legendHeight=30;
	boolean hasTitle, hideLegend, isEmpty, isCanvas;
	String xFormat, xField, title, textAlign, unitY, unitY2;
	int textSize;
	WebColor titleColor;
	String formatString;
	List<Object> value;
	StopWatch sw = new StopWatch();
	
	public LineGraph() {
	    super();
	    setRendererType(RENDERER_TYPE);
	}
	
	public String getFamily() {
		return COMPONENT_FAMILY;
	}
	
	public Map<String, Object> getInitMap() {
		//We need the dualAxis property on every chart object.
		if(!initMap.containsKey("dualAxis")){
			initMap.put("dualAxis", false);
		}
		return initMap;
	}

	public void setInitMap(Map<String, Object> initMap) {	
		this.initMap = initMap;
	}
	
	public String getInitString() {
		// Re-serialized on every call, so the string reflects all setter calls made up to now.
		initString = new Gson().toJson(getInitMap());
		return initString;
	}
	
	
	public void setInitString(String initString) {
		this.initString = initString;
	}

	public int getCurveAmount() {
		return curveAmount;
	}

	/**
	 * Stores the percentile line options under four keys; the two-argument overload below sets
	 * only the value and color, leaving any earlier attribute and title in place.
	 */
	public void setPercentile(String attrName, double yValue, String pValue, WebColor color) {
		initMap.put("percentileAttribute", attrName);
		initMap.put("percentileValue", yValue);
		initMap.put("ptitle", pValue);
		initMap.put("percentileColor", color);
	}
	
	public void setPercentile(double yValue, WebColor color) {
		initMap.put("percentileValue", yValue);
		initMap.put("percentileColor", color);
	}
	
	public void setLegendHeight(int legendHeight) {
		this.legendHeight = legendHeight;
		initMap.put("legendHeight", legendHeight);
	}
	
	public int getLegendHeight() {
		return legendHeight;
	}

	public void setDecimalComma(boolean decimalComma) {
		initMap.put("decimalComma", decimalComma);
	}

	public void setCurveAmount(int curveAmount) {
		this.curveAmount = curveAmount;
		initMap.put("curve", curveAmount);
	}
	
	public boolean isCanvas() {
		return isCanvas;
	}

	public void setCanvas(boolean isCanvas) {
		this.isCanvas = isCanvas;
	}

	/**
	 * The renderer calls this only when hasTitle is true; titleColor must be set by then.
	 */
	public String getTitleColor() {
		return titleColor.toHTML();
	}

	public void setTitleColor(WebColor titleColor) {
		this.titleColor = titleColor;
	}

	public String getDisplayValue(){
		if(isHasTitle()){
			return "block";
		}
		return "none";
	}
	
	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	public boolean isHasTitle() {
		return hasTitle;
	}

	public void setHasTitle(boolean hasTitle) {
		this.hasTitle = hasTitle;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		initMap.put("title", title);
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public String getUnitY() {
		return unitY;
	}

	public void setUnitY(String unitY) {
		this.unitY = unitY;
		initMap.put("unitY", unitY);
	}

	public String getUnitY2() {
		return unitY2;
	}

	public void setUnitY2(String unitY2) {
		this.unitY2 = unitY2;
		initMap.put("unitY2", unitY2);
	}

	public void move(boolean isMoving, double animationTime) {
		initMap.put("isMoving", isMoving);
		initMap.put("animationTime", animationTime);
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
		initMap.put("minY", minY);
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setGranularity(int granularity) {
		this.granularity = granularity;
		initMap.put("granularity", granularity);
	}
	
	public int getGranularity() {
		return granularity;
	}
	
	public void setWidth(int width) {
		this.width = width;
		initMap.put("width", width);
	}
	
	public int getWidthPercentage() {
		return widthPercentage;
	}
	
	public void setWidthPercentage(int widthPercentage) {
		this.widthPercentage = widthPercentage;
		initMap.put("widthpercentage", widthPercentage);
		// Besides the number, this sets a flag marking the width as a percentage; nothing here
		// clears it again.
		initMap.put("isPercentage", Boolean.TRUE);
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
		initMap.put("height", height);
	}

	/**
	 * Returns a CSS display value rather than a boolean: "none" when hidden, "block" otherwise;
	 * the renderer puts it straight into the legend style.
	 */
	public String isHideLegend() {
		if (hideLegend == true) return "none";
		return "block";
	}
	
	public void setHideLegend(boolean hideLegend) {
		this.hideLegend = hideLegend;
	}
	
	public double getMaxY() {
		return maxY;
	}
	
	public void setMaxY(double maxY) {
		this.maxY = maxY;
		initMap.put("maxY", maxY);
	}
	
	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		// A null format is stored as the marker "empty" so the renderer always has a non-null
		// string to escape.
		if(formatString==null){
			this.formatString = "empty";
		}else{
			this.formatString = formatString;
		}
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		initMap.put("strokeWidth", strokeWidth);
	}

	public int getDotRadius() {
		return dotRadius;
	}

	public void setDotRadius(int dotRadius) {
		this.dotRadius = dotRadius;
		initMap.put("dotRadius", dotRadius);
	}

	public int getFocusRadius() {
		return focusRadius;
	}

	public void setFocusRadius(int focusRadius) {
		this.focusRadius = focusRadius;
		initMap.put("focusRadius", focusRadius);
	}

	public String getDataString() {
		// Data is rebuilt from the bound value on every call, so each render sends current data.
		updateInternalData();
		if(dataString == null){
			return "empty";
		}
		return dataString;
	}
	
	public void setDataString(String dataString) {
		this.dataString = dataString;
	}
	
	public String getxFormat() {
		return xFormat;
	}

	public void setxFormat(String xFormat) {
		this.xFormat = xFormat;
		initMap.put("xformat", xFormat);
	}

	public String getxField() {
		return xField;
	}

	public void setxField(String xField) {
		this.xField = xField;
	}

	public List<ChartSeries> getSeries() {
		return series;
	}
	
	public void setSeries(List<ChartSeries> series) {
		// A null list is ignored and the previous series stay. Each non-null color is copied to
		// colorHex as HTML text so the serialized series carry it.
		if (series != null) {
			for (ChartSeries cs : series) {
				if(cs != null && cs.color != null){
				cs.colorHex = cs.color.toHTML();
				}
			}
			this.series = series;
			initMap.put("chartSeries", series);
		}
	}
	
	public void setDateRange(Date start, Date end) {
		// Both ends are sent as epoch milliseconds.
		initMap.put("startXLabel", start.getTime());
		initMap.put("endXLabel", end.getTime());
	}
	
	public List<ChartGuide> getGuides() {
		return guides;
	}
	
	public void setGuides(List<ChartGuide> guides) {
		this.guides = guides;
		initMap.put("chartGuides", guides);
	}
	
	public void cutLine(String guidesString) {
		// Writes a ready-made string under the same key that setGuides uses, replacing any guide
		// list.
		initMap.put("chartGuides", guidesString);
	}
	
	public void setTwentyFourFormat(boolean twentyFourFormat) {
		initMap.put("twentyfourhourformat", twentyFourFormat);
	}

	/**
	 * Builds a column-wise JSON array: element 0 holds the x labels and element j holds the values
	 * of series j-1. Example with series properties a, b and rows {x:t1,a:1,b:2}, {x:t2,a:3}:
	 * [["t1","t2"],["1","3"],["2",""]].
	 */
	public void processJson(JsonArray jArray){
		String output = "";
		List<String> labels = new ArrayList<String>();
		List<String> properties = Lists.newArrayList();
		List<List<String>> data = Lists.newArrayList();
		data.add(labels);
		int columns = jArray.size();
		for(ChartSeries cs : getSeries()){
			properties.add(cs.getProperty());
			data.add(new ArrayList<String>());
		}
		for (int i = 0; i < jArray.size(); i++){
			JsonObject jobj = jArray.get(i).getAsJsonObject();
			String xLabelTime = "";
			try{
			// Without xFormat the raw x value is used. With it, the value is parsed with the
			// default locale date-time format into epoch milliseconds. A parse failure falls back
			// to the raw value.
			if(xFormat == null){
				xLabelTime = jobj.get(xField).getAsString();
			}else{
			Long millisecondTime = DateFormat.getDateTimeInstance().parse(jobj.get(xField).getAsString()).getTime();
			xLabelTime = String.valueOf(millisecondTime);
			}
			}catch (ParseException err){
				xLabelTime = jobj.get(xField).getAsString(); 
			}
			labels.add(xLabelTime);
		}
		for(int j = 1; j < data.size(); j++){
			for(int i = 0; i < jArray.size(); i++){
				JsonElement jEle = jArray.get(i);
				JsonObject jObj = jEle.getAsJsonObject();
				JsonElement jElement = jObj.get(properties.get(j-1));
				String jString = "";
				// A missing property becomes an empty string, so every column keeps one entry per
				// row.
				if(jElement != null){
					   jString = jElement.getAsString();
				}
				// Double.MAX_VALUE, as Gson prints it, marks a gap and is sent as JSON null.
				if(jString.equals("1.7976931348623157E308")){
					jString = null;
				}
				// Rows are visited in order, so inserting at i appends.
				data.get(j).add(i,jString);
			}
		}
		output = new Gson().toJson(data);
		setDataString(output);
	}
	
	public Object getValue() {
		// The list is cached after the first non-null result; the EL expression is evaluated only
		// while value is still null.
		if (this.value != null){
                	return this.value;
        	}
		ValueExpression ve = getValueExpression("value");
		if(ve != null){
		this.value = (List<Object>) ve.getValue(getFacesContext().getELContext());
		}
		return this.value;
	}
	
	private void updateInternalData() {
		sw.reset();
		sw.start();
		List<Object> data = (List<Object>) getValue();
			if (data != null) {
				if(isCanvas() == true){
					// In canvas mode, Date fields are serialized with this fixed pattern before
					// becoming CSV text.
					Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyy HH:mm:ss").create();
					JsonArray jarray = gson.toJsonTree(data).getAsJsonArray();
					processCSV(jarray);
				}
				else{
					Gson gson = new Gson();
					JsonArray jarray = gson.toJsonTree(data).getAsJsonArray();
					processJson(jarray);
					
				}
			} else {
				// A null value list yields the marker "no_data" instead of a data string.
				dataString = "no_data";
			}
	}
	
	/**
	 * Each row becomes the x value followed by each series value, joined by commas, and ends with
	 * the literal text "new_line_symbol". The x value is JsonElement.toString(), so string values
	 * keep their JSON quotes. Example: {t:"10:00",a:1.5} gives "10:00",1.5 followed by
	 * new_line_symbol.
	 */
	private void processCSV(JsonArray jarray){
		List<String> propertyList = new ArrayList<String>();
		JsonPrimitive prim;
		Number num;
		String output = "";
		for (ChartSeries cs : getSeries()){
			String prop = cs.getProperty();
			propertyList.add(prop);
		}
		for (int i = 0; i < jarray.size(); i++){
			JsonObject obj = jarray.get(i).getAsJsonObject();
			List<Object> rowData = new ArrayList<Object>();
			rowData.add(obj.get(xField).toString());
			for (int j = 0; j < getSeries().size(); j++){
					 Object o = obj.get(propertyList.get(j));
					 if (o instanceof JsonPrimitive) {
					   prim = (JsonPrimitive) o;
					   if (prim.isNumber()){
						   num = prim.getAsNumber();
						   // A Double equal to Double.MAX_VALUE marks a gap and is written as the
						   // JSON string "NaN".
						   if (num instanceof Double && num.doubleValue() == Double.MAX_VALUE){
							   prim = new JsonPrimitive("NaN");
					 }
					}
					rowData.add(prim);
				} else {
					// Missing properties add null, which StringUtils.join writes as an empty
					// field, leaving two commas in a row.
					rowData.add(o);
				}
    			}
			output += StringUtils.join(rowData, ",") + "new_line_symbol";
		}
		setDataString(output);
	}
	
	/**
	 * No effect here; SVGColumnChart overrides this and stack to set chart options.
	 */
	public void setChartType(String type) {
	}

	public void stack(boolean isStack) {
	}
	
	/**
	 * The size only reaches the renderer's hidden print area; SVGChartsRenderer.decode turns print
	 * off again after each request.
	 */
	public void print(boolean enable, int width, int height) {
		initMap.put("print", enable);
		printWidth = width;
		printHeight = height;
	}
	
	public void setWaterMark(String companyName) {
	}
	
	public void setValue(Object value) {
		// Setting a value flags a refresh for the client; the data itself is read later through
		// getValue.
		this.value = (List)value;
		initMap.put("refresh",true);
		TimeZone tz = TimeZone.getDefault();
		// Stores the negated offset of the default zone at this moment, in milliseconds; at UTC+2
		// that is -7200000.
		initMap.put("timezone",-tz.getOffset(new Date().getTime()));
	}

}
