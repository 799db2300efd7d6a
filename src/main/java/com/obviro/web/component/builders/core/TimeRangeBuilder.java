/*
 * Builds a TimeRange input from an id, the allowed time units, an optional min/max range and a
 * value, and reports itself as a select input.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.component.core.TimeRange;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;

import java.util.EnumSet;

import javax.faces.component.UIComponent;

public class TimeRangeBuilder extends AbstractInputBuilder<TimeRangeBuilder> {
	EnumSet<TimeUnit> unitOptions;
	Long value;
	
	Long minValue;
	Long maxValue;
	
	public TimeRangeBuilder(String id) {
		this.id = id;
	}
	
	public TimeRangeBuilder units(final EnumSet<TimeUnit> unitOptions) {
		this.unitOptions = unitOptions;
		return this;
	}
	
	public TimeRangeBuilder inputRange(long minValue, long maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		return this;
	}
	
	public TimeRangeBuilder value(long time) {
		this.value = time;
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		TimeRange ref = create(new TimeRange(id, unitOptions));
		
		// Only minValue is tested because inputRange always sets both values together.
		if(minValue != null) {
			ref.setRange(minValue, maxValue);
		}
		
		// A value expression takes precedence: its expression text is handed to the component and
		// any fixed value is ignored. Otherwise the fixed value, possibly null, is set.
		if(hasVE("value")) {
			ref.setValueVE(getVE("value").getExpression());
		} else {
			ref.setValue(value);
		}		
		return (T) ref;
	}

	@Override
	public InputType getInputType() {
		return InputType.SELECT;
	}
	
}
