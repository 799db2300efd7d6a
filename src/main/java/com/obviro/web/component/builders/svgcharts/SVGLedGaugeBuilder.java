/*
 * Builds one SVGLedGauge through chained calls, each of which writes straight into the gauge held
 * by the builder and returns the builder. build() attaches the base class's value expressions to
 * that same gauge and returns it, cast to whatever component type the caller assigns it to.
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.gauges.led.LedColorRange;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.svgcharts.SVGLedGauge;

import javax.faces.component.UIComponent;

public class SVGLedGaugeBuilder extends BaseBuilder<SVGLedGaugeBuilder> {
	/**
	 * Created together with the builder, so every chained call changes this one instance, and
	 * repeated build() calls return the same object.
	 */
	SVGLedGauge led = new SVGLedGauge();

	public SVGLedGaugeBuilder(String id) {
		this.led.setId(id);
	}

	public SVGLedGaugeBuilder height(int height) {
		this.led.setHeight(height);
		return this;
	}

	public SVGLedGaugeBuilder width(int width) {
		this.led.setWidth(width);
		return this;
	}

	public SVGLedGaugeBuilder maxRange(double max) {
		this.led.setMaxRange(max);
		return this;
	}

	public SVGLedGaugeBuilder unit(String unit) {
		this.led.setUnit(unit);
		return this;
	}

	/**
	 * The WebColor is turned into its HTML string first, so both overloads pass the gauge a color
	 * in string form.
	 */
	public SVGLedGaugeBuilder addThreshold(int min, int max,
			WebColor color) {
		this.led.setThresholds(min, max, color.toHTML());
		return this;
	}

	public SVGLedGaugeBuilder addThreshold(int min, int max,
			String color) {
		this.led.setThresholds(min, max, color);
		return this;
	}

	public SVGLedGaugeBuilder setThresholds(LedColorRange range) {

		return this;
	}

	/**
	 * Direction is an int code: 0 here for vertical and 1 in horizontal() below. When both are
	 * called, the last call wins.
	 */
	public SVGLedGaugeBuilder vertical() {
		this.led.setDirection(0);
		return this;
	}

	public SVGLedGaugeBuilder horizontal() {
		this.led.setDirection(1);
		return this;
	}

	public SVGLedGaugeBuilder title(String title) {
		this.led.setTitle(title);
		return this;
	}

	public SVGLedGaugeBuilder value(double value) {
		this.led.setValue(value);
		return this;
	}

	public SVGLedGaugeBuilder hideborder() {
		this.led.hideBorder=true;
		return this;
	}

	/**
	 * The cast is unchecked. Assigning the result to anything other than SVGLedGauge or one of its
	 * supertypes throws ClassCastException at the caller.
	 */
	public <T extends UIComponent> T build() {
		this.setValueExpressions(this.led);
		return (T) this.led;
	}
}
