package com.obviro.web.component.ifw.ui;

import javax.faces.context.FacesContext;

/**
 * The ICEfaces row selector, keeping the singleRowAutoSelect flag its builder sets.
 */
public class RowSelector extends com.icesoft.faces.component.ext.RowSelector {

	private boolean singleRowAutoSelect;

	public void setSingleRowAutoSelect(boolean singleRowAutoSelect) {
		this.singleRowAutoSelect = singleRowAutoSelect;
	}

	@Override
	public Object saveState(FacesContext context) {
		// The state is the parent's state followed by the flag; restoreState reads the same
		// layout.
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = singleRowAutoSelect;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		// The flag was saved boxed as a Boolean, so this unboxes it.
		singleRowAutoSelect = (Boolean) values[1];
	}
}
