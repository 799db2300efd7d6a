package com.obviro.web.component.svgcharts;

import com.obviro.web.component.svgcharts.events.PrintChartEvent;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * Base of the charts drawn in SVG by a client script. Holds the value and title, and sends the image
 * posted back by the client (PrintChartEvent) to the print listener. The chart type, stacking, slice and
 * print settings only mean something for the charts that override them.
 */
public abstract class SVGChart extends UIComponentBase {

	/**
	 * saveState stores the value as it is, so it must be Serializable wherever view state is
	 * serialized.
	 */
	private Object value;
	private String title;
	private MethodExpression printListener;

	/**
	 * A locally set value wins over the "value" expression.
	 */
	public Object getValue() {
		if (value != null)
			return value;
		ValueExpression ve = getValueExpression("value");
		// With neither a local value nor a "value" expression, this returns null.
		return ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public MethodExpression getPrintListener() {
		return printListener;
	}

	public void setPrintListener(MethodExpression printListener) {
		this.printListener = printListener;
	}

	/**
	 * Only charts with slices have one to pull out.
	 */
	public void setSliceOut(String sliceOut) {
	}

	/**
	 * Only charts that can be printed keep the print size.
	 */
	public void print(boolean enable, int width, int height) {
	}

	/**
	 * Only charts that can be drawn in several ways (line, column, bar) take a type.
	 */
	public void setChartType(String type) {
	}

	/**
	 * Only charts whose series can be stacked use it.
	 */
	public void stack(boolean isStack) {
	}

	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// The FacesListeners attached to the component run first. The print listener method runs
		// after them, only for a PrintChartEvent, and only when one is set.
		super.broadcast(event);
		if (event instanceof PrintChartEvent && printListener != null) {
			// The method expression receives the event as its single argument.
			printListener.invoke(getFacesContext().getELContext(), new Object[] { event });
		}
	}

	@Override
	public Object saveState(FacesContext context) {
		// The slot order must match restoreState. A subclass puts this whole array into slot 0 of
		// its own.
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = value;
		values[2] = title;
		// The method expression goes through saveAttachedState, and restoreState reverses that
		// with restoreAttachedState.
		values[3] = saveAttachedState(context, printListener);
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		value = values[1];
		title = (String) values[2];
		printListener = (MethodExpression) restoreAttachedState(context, values[3]);
	}
}
