package com.obviro.web.component.gauges;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * Value and size shared by the gauges. A locally set value wins over the "value" expression; a width or
 * height of -1 means unset.
 */
public abstract class AbstractGauge extends UIComponentBase {

	private Double value;
	/**
	 * -1 marks width and height as unset.
	 */
	private int width = -1;
	private int height = -1;

	public Double getValue() {
		if (value != null)
			return value;
		ValueExpression ve = getValueExpression("value");
		Object v = ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
		// Any Number from the expression is turned into a double; a non-Number result fails the
		// cast.
		return v != null ? ((Number) v).doubleValue() : null;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Slots must match restoreState: 0 superclass, 1 value, 2 width, 3 height.
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = value;
		values[2] = width;
		values[3] = height;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		value = (Double) values[1];
		// Unboxing: width and height are always stored as non-null Integers.
		width = (Integer) values[2];
		height = (Integer) values[3];
	}
}
