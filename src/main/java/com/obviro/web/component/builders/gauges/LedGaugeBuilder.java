/*
 * Configures a LedGauge that is created and given its id in the constructor. Every setter writes
 * straight into that instance, so build only attaches the value expressions and returns the same
 * object each time.
 */
package com.obviro.web.component.builders.gauges;

import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.gauges.led.LedColorRange;
import com.obviro.web.component.gauges.led.LedGauge;
import com.obviro.web.component.style.WebColor;

import javax.faces.component.UIComponent;

public class LedGaugeBuilder extends BaseBuilder<LedGaugeBuilder> {

	LedGauge reference;

	public LedGaugeBuilder(String id) {
		reference = new LedGauge();
		reference.setId(id);
	}

	public LedGaugeBuilder height(int pixels) {
		reference.setHeight(pixels);
		return this;
	}

	public LedGaugeBuilder width(int pixels) {
		reference.setWidth(pixels);
		return this;
	}

	public LedGaugeBuilder maxRange(double max) {
		reference.setMaxRange(max);
		return this;
	}

	public LedGaugeBuilder unit(String unit) {
		reference.setUnit(unit);
		return this;
	}

	/**
	 * The color enum is converted to its hex string and passed to the String overload.
	 */
	public LedGaugeBuilder addThreshold(int min, int max, WebColor color) {
		return addThreshold(min, max, color.hex());
	}

	/**
	 * The color range is created the first time a threshold is added, and each later call adds
	 * another band to it.
	 */
	public LedGaugeBuilder addThreshold(int min, int max, String color) {
		if (reference.getRange() == null) {
			reference.setRange(new LedColorRange());
		}
		reference.getRange().addRange(min, max, color);
		return this;
	}

	/**
	 * This replaces the whole range, including bands added earlier with addThreshold; bands added
	 * afterwards go into the new range.
	 */
	public LedGaugeBuilder setThreshHolds(LedColorRange range) {
		reference.setRange(range);
		return this;
	}

	/**
	 * Orientation is one flag, so whichever of vertical or horizontal is called last takes effect.
	 */
	public LedGaugeBuilder vertical() {
		reference.setVertical(true);
		return this;
	}

	public LedGaugeBuilder horizontal() {
		reference.setVertical(false);
		return this;
	}

	public LedGaugeBuilder title(String title) {
		reference.setTitle(title);
		return this;
	}

	public LedGaugeBuilder value(Double value) {
		reference.setValue(value);
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		this.setValueExpressions(reference);
		return (T) reference;
	}

}
