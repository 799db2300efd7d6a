package com.obviro.web.component.ifw.ui;

import java.io.IOException;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 * The ICEfaces row selector; with singleRowAutoSelect the row of a table holding a single row is
 * selected when it is rendered.
 */
public class RowSelector extends com.icesoft.faces.component.ext.RowSelector {

	private boolean singleRowAutoSelect;

	public void setSingleRowAutoSelect(boolean singleRowAutoSelect) {
		this.singleRowAutoSelect = singleRowAutoSelect;
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		if (singleRowAutoSelect && !Boolean.TRUE.equals(getValue())) {
			UIComponent parent = getParent();
			while (parent != null && !(parent instanceof UIData))
				parent = parent.getParent();
			if (parent != null && ((UIData) parent).getRowCount() == 1) {
				ValueExpression ve = getValueExpression("value");
				if (ve != null)
					ve.setValue(context.getELContext(), Boolean.TRUE);
				else
					setValue(Boolean.TRUE);
			}
		}
		super.encodeBegin(context);
	}

	@Override
	public Object saveState(FacesContext context) {
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = singleRowAutoSelect;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		singleRowAutoSelect = (Boolean) values[1];
	}
}
