package com.obviro.web.component.ifw.ui;

import com.icesoft.faces.component.ext.RowSelectorEvent;

import javax.el.ValueExpression;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * The ICEfaces row selector; with singleRowAutoSelect the row of a table holding a single row is
 * selected when it is rendered.
 */
public class RowSelector extends com.icesoft.faces.component.ext.RowSelector {

	private boolean singleRowAutoSelect;

	public void setSingleRowAutoSelect(boolean singleRowAutoSelect) {
		this.singleRowAutoSelect = singleRowAutoSelect;
	}

	/**
	 * Selects the row of a table holding a single row, as the table renders, and tells the
	 * selection listener; the table calls it before it renders its rows, so the row shows selected.
	 */
	public void selectLoneRow(FacesContext context, UIData table) {
		if (!singleRowAutoSelect || table.getRowCount() != 1)
			return;
		int rowIndex = table.getRowIndex();
		table.setRowIndex(0);
		try {
			if (Boolean.TRUE.equals(getValue()))
				return;
			ValueExpression ve = getValueExpression("value");
			if (ve != null)
				ve.setValue(context.getELContext(), Boolean.TRUE);
			else
				setValue(Boolean.TRUE);
			MethodBinding listener = getSelectionListener();
			if (listener != null)
				listener.invoke(context, new Object[] { new RowSelectorEvent(this, 0, true) });
		} finally {
			table.setRowIndex(rowIndex);
		}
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
