/*
 * A text input that carries a step factor and optional lower and upper bounds, keeping all three
 * across requests through its saved state.
 */
package com.obviro.web.component.toolkit;

import javax.faces.context.FacesContext;

import com.obviro.web.component.ifw.html.HtmlInputText;

public class Spinner extends HtmlInputText {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.Spinner";
	public static final String RENDERER_TYPE = "com.obviro.faces.SpinnerRenderer";

	private Number stepFactor;
	
	private Number min;
	private Number max;
	
	public Spinner(){
		setRendererType(RENDERER_TYPE);
	}
	
	@Override
    public String getFamily(){
    	return COMPONENT_FAMILY;
    }

	/**
	 * The state array's order is the superclass state, stepFactor, min, max; restoreState reads
	 * the same indexes, so both must change together.
	 */
	@Override
	public Object saveState(FacesContext context) {
		return new Object[] { super.saveState(context), stepFactor, min, max };
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		stepFactor = (Number) values[1];
		min = (Number) values[2];
		max = (Number) values[3];
	}

	/**
	 * Falls back to 1 when unset, while the field itself stays null, so the saved state keeps
	 * null.
	 */
	public Number getStepFactor() {
		return stepFactor != null ? stepFactor : Integer.valueOf(1);
	}

	public void setStepFactor(Number stepFactor) {
		this.stepFactor = stepFactor;
	}

	/**
	 * Null means no lower bound; getMax behaves the same for the upper bound.
	 */
	public Number getMin() {
		return min;
	}

	public void setMin(Number min) {
		this.min = min;
	}

	public Number getMax() {
		return max;
	}

	public void setMax(Number max) {
		this.max = max;
	}

}
