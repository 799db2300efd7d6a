/*
 * Builds a Spinner input from an id plus an optional step factor, minimum and maximum. At build
 * time it copies readonly, rendered, style, value and value expressions onto the component, and it
 * reports itself as a text input.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.toolkit.Spinner;

import javax.faces.component.UIComponent;

public class SpinnerBuilder extends AbstractInputBuilder<SpinnerBuilder> {

	Number stepFactor;
	Number min;
	Number max;
	Number value;
	
	public SpinnerBuilder(String id) {
		this.id = id;
	}

	public SpinnerBuilder stepFactor(Number sf) {
		this.stepFactor = sf;
		return this;
	}

	public SpinnerBuilder min(Number min) {
		this.min = min;
		return this;
	}

	public SpinnerBuilder max(Number max) {
		this.max = max;
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		Spinner sp = create(new Spinner());

		// readonly and rendered are copied only when they were set, so otherwise the Spinner keeps
		// its own defaults. readonly is stored as a plain attribute rather than through a setter.
		if (readonly != null) {
			sp.getAttributes().put("readonly", readonly);
		}
		
		if (rendered != null) {
			sp.setRendered(rendered);
		}

		sp.setStyle(getStyle());
		sp.setId(id);
		sp.setValue(super.value);
		sp.setStepFactor(stepFactor);
		sp.setMin(min);
		sp.setMax(max);
		
		setValueExpressions(sp);
		
		return (T) sp;
	}

	@Override
	public InputType getInputType() {
		return InputType.TEXT;
	}


}
