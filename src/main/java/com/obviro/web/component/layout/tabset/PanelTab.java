/*
 * Tab component with an error flag. A value set through setError wins; otherwise the "taberror"
 * value expression is evaluated, and false is returned when neither exists.
 */
package com.obviro.web.component.layout.tabset;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * PanelTab with "error" state which is given by valueExpression "taberror".
 * 
 */
public class PanelTab extends com.icesoft.faces.component.paneltabset.PanelTab {
	public static final String VE_ERROR = "taberror";
	
	private Boolean error;

	public Boolean isError() {
		// Once set, the flag stays non-null, so the expression is no longer consulted, including
		// after a state restore.
		if (error != null)
			return error;
		ValueExpression ve = getValueExpression(VE_ERROR);
		return ve != null ? (Boolean)ve.getValue(getFacesContext().getELContext()) : Boolean.FALSE;  
	}
	
	public void setError(boolean error) {
		this.error = error;
	}
	
	@Override
	public Object saveState(FacesContext context) {
		// Slot 0 holds the superclass state and slot 1 the flag; restoreState reads them in the
		// same order.
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = this.error;
		return values;
	}
	
	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.error = (Boolean) values[1];
	}
	
	
}
