/*
 * Fluent builder for gauge styling that keeps two records side by side: JSON fields emitted by
 * json() and build(), and a plain map plus threshold lists filled by some of the same setters.
 * Each setter stores its value and returns this, so calls chain; skins call these setters through
 * applySkin. Color setters go through getColor, and most of them share a lazily created nested
 * style object that json() attaches under the style key.
 */
package com.obviro.web.component.gauges.style;

import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.IJSOptions;
import com.obviro.web.component.style.domain.IWebColor;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Map;

public class JSGaugeStyle implements IJSOptions {
	private static final double DEFAULT_ALPHA = 1d;
	/**
	 * Prefix placed before each color's hex text, giving values of 0x followed by the hex digits.
	 */
	private static final String BASE_COLOR = "0x";
	JsonArray alertAlphas;
	JsonObject style;
	JsonPrimitive alertFillSize;
	JsonPrimitive blinkMax;
	JsonPrimitive blinkMin;
	JsonPrimitive embeddedLabel;
	JsonPrimitive glareAlpha;
	JsonPrimitive label;
	JsonPrimitive labelColor;
	TickStyle tickStyle;
	JsonArray alertColors;
	JsonArray alertRatios;

	int maxValue = 100;
	int minValue = 0;

	/**
	 * Filled by several setters under the keys skin, label, bot_label, unit, alert and max; json()
	 * never reads it.
	 */
	Map<String, Object> svgGaugeData = Maps.newHashMap();
	ArrayList<Integer> thresholdValues = new ArrayList<>();
	ArrayList<String> thresholdColors = new ArrayList<>();

	public static final JSGaugeStyle options() {
		JSGaugeStyle jsStyle = new JSGaugeStyle();
		return jsStyle;
	}

	/**
	 * Records only the skin's name; the skin's settings are applied only by applySkin.
	 */
	public static final JSGaugeStyle options(IGaugeSkin skin) {
		JSGaugeStyle jsStyle = new JSGaugeStyle();
		jsStyle.svgGaugeData.put("skin", skin.toString());
		return jsStyle;
	}

	public JSGaugeStyle applySkin(IGaugeSkin skin) {
		skin.update(this);

		// A name already recorded, for example by options(skin), is kept even when a different
		// skin is applied.
		if (!svgGaugeData.containsKey("skin"))
			svgGaugeData.put("skin", skin.toString());

		return this;
	}

	public JSGaugeStyle addLabel(String label) {
		this.label = new JsonPrimitive(label);
		svgGaugeData.put("label", label);
		return this;
	}

	public JSGaugeStyle addBottomLabel(String label) {
		svgGaugeData.put("bot_label", label);
		return this;
	}

	public JSGaugeStyle labelColor(IWebColor color) {
		this.labelColor = new JsonPrimitive(getColor(color));
		return this;
	}

	public JSGaugeStyle embeddedLabel(String label) {
		this.embeddedLabel = new JsonPrimitive(label);
		svgGaugeData.put("unit", label);
		return this;
	}

	/**
	 * Appends to three JSON arrays kept index-aligned, so entry i of ratios, colors and alphas
	 * describes one band. For example, addAlert(70, LIME_GREEN) adds 70, the 0x color text and 1.0
	 * at the same index.
	 */
	public JSGaugeStyle addAlert(int ratio, IWebColor color) {
		thresholdValues.add(ratio);
		thresholdColors.add(color.toHTML());

		// The three arrays are created together, so checking one of them is enough.
		if (alertRatios == null) {
			alertRatios = new JsonArray();
			alertColors = new JsonArray();
			alertAlphas = new JsonArray();
		}

		alertRatios.add(new JsonPrimitive(ratio));
		alertColors.add(new JsonPrimitive(getColor(color)));
		alertAlphas.add(new JsonPrimitive(DEFAULT_ALPHA));

		return this;
	}

	public JSGaugeStyle blinkRange(int min, int max) {
		blinkMin = new JsonPrimitive(min);
		blinkMax = new JsonPrimitive(max);
		// Only the lower bound reaches the map, under the key alert.
		svgGaugeData.put("alert", min);
		return this;
	}

	public JSGaugeStyle alertLineFine() {
		alertFillSize = new JsonPrimitive(8);
		return this;
	}

	public JSGaugeStyle alertLine(int inset) {
		alertFillSize = new JsonPrimitive(inset);
		return this;
	}

	public JSGaugeStyle tickStyle(TickStyle tickStyle) {
		this.tickStyle = tickStyle;
		return this;
	}

	/**
	 * minValue appears only in the JSON, unlike maxValue, which also goes into the map.
	 */
	public JSGaugeStyle minValue(int min) {
		this.minValue = min;
		return this;
	}

	public JSGaugeStyle maxValue(int max) {
		this.maxValue = max;
		svgGaugeData.put("max", max);
		return this;
	}

	public JSGaugeStyle noGlare() {
		glareAlpha = new JsonPrimitive(0d);
		return this;
	}

	public JSGaugeStyle bezelColor(IWebColor color) {
		addStyle("bezelColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	public JSGaugeStyle centerColor(IWebColor color) {
		addStyle("centerColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	public JSGaugeStyle faceShadow(IWebColor color) {
		addStyle("faceShadowColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	public JSGaugeStyle pointerColor(WebColor color) {
		addStyle("pointerColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	public JSGaugeStyle ticksColor(IWebColor color) {
		addStyle("ticksColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	public JSGaugeStyle faceColor(IWebColor color) {
		addStyle("faceColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	public JSGaugeStyle fontColor(IWebColor color) {
		addStyle("fontColor", new JsonPrimitive(getColor(color)));
		return this;
	}

	@Override
	public String build() {
		return json().toString();
	}

	@Override
	public JsonObject json() {
		JsonObject obj = new JsonObject();
		obj.addProperty("minValue", minValue);
		obj.addProperty("maxValue", maxValue);

		if (label != null)
			obj.add("label", label);

		if (embeddedLabel != null)
			obj.add("embeddedLabel", embeddedLabel);

		// Blink bounds are written only as a pair, and both come from blinkRange.
		if (blinkMin != null && blinkMax != null) {
			obj.add("blinkMin", blinkMin);
			obj.add("blinkMax", blinkMax);
		}

		if (labelColor != null)
			obj.add("labelColor", labelColor);

		if (glareAlpha != null)
			obj.add("glareAlpha", glareAlpha);

		if (alertFillSize != null)
			obj.add("alertInset", alertFillSize);

		// Sent as a number from TickStyle.getValue under the name tickSize.
		if (tickStyle != null)
			obj.addProperty("tickSize", tickStyle.getValue());

		// Alert arrays are merged into the shared style object, which is created here when no
		// color setter ran first.
		if (alertRatios != null) {
			if (style == null) {
				style = new JsonObject();
			}

			style.add("alertAlphas", alertAlphas);
			style.add("alertRatios", alertRatios);
			style.add("alertColors", alertColors);
		}

		if (style != null) {
			obj.add("style", style);
		}

		return obj;
	}

	private void addStyle(String property, JsonElement value) {
		if (style == null)
			style = new JsonObject();

		style.add(property, value);
	}

	private String getColor(IWebColor color) {
		return BASE_COLOR.concat(color.hex());
	}

}
