/*
 * Builds the JSON option block for a pie chart. The fluent setters store the category field, data
 * field, style object and color list, and each returns the same instance so calls chain from
 * options(). json() assembles these into one object, and build() turns that object into a string.
 * The category and data field values are written both into schema.fields and as top-level keys.
 */
package com.obviro.web.component.chart.pie;

import com.obviro.web.component.chart.IJSOptions;
import com.obviro.web.component.style.WebColor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class JSPieOptions implements IJSOptions {

	JsonPrimitive categoryField;

	JsonPrimitive dataField;

	JsonPrimitive wmMode;

	JsonObject style;

	List<WebColor> colors;

	public JSPieOptions categoryField(String v) {
		this.categoryField = new JsonPrimitive(v);
		return this;
	}

	public JSPieOptions dataField(String v) {
		this.dataField = new JsonPrimitive(v);
		return this;
	}

	public JSPieOptions wmMode(String v) {
		this.wmMode = new JsonPrimitive(v);
		return this;
	}

	public JSPieOptions style(JsonObject style) {
		this.style = style;
		return this;
	}

	public JSPieOptions colors(List<WebColor> c) {
		this.colors = c;
		return this;
	}

	/**
	 * Keys appear in insertion order: schema, categoryField, dataField, style, chartType, then
	 * series only when a color list was set. For colors [red, blue] the object ends with
	 * series:[{style:{colors:[red.toHTML(), blue.toHTML()]}}]. An empty list still yields one
	 * series with an empty colors array.
	 */
	public JsonObject json() {
		JsonObject root = new JsonObject();
		JsonObject schema = new JsonObject();
		JsonArray fields = new JsonArray();
		fields.add(this.categoryField);
		fields.add(this.dataField);
		schema.add("fields", fields);
		root.add("schema", schema);
		root.add("categoryField", this.categoryField);
		root.add("dataField", this.dataField);
		root.add("style", this.style);
		root.addProperty("chartType", "pie");
		if (colors != null) {
			JsonArray series = new JsonArray();
			JsonObject obj = new JsonObject();
			JsonArray colorEntries = new JsonArray();
			for (WebColor c : colors) {
				colorEntries.add(new JsonPrimitive(c.toHTML()));
			}
			obj.add("colors", colorEntries);
			JsonObject seriesObject = new JsonObject();
			seriesObject.add("style", obj);
			series.add(seriesObject);
			root.add("series", series);
		}
		return root;
	}

	@Override
	public String build() {
		return json().toString();
	}

	public static final JSPieOptions options() {
		return new JSPieOptions();
	}
}
