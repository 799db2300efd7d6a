/*
 * Panel grid with its own family and renderer type that carries a GridSettings object. getSettings
 * prefers the explicitly set object and otherwise evaluates the settings value expression. Only
 * the set object is kept across requests through saveState and restoreState.
 */
package com.obviro.web.component.ifw.ext;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class HtmlPanelGrid extends com.icesoft.faces.component.ext.HtmlPanelGrid {
	public static final String FAMILY_TYPE = "com.obviro.faces.HtmlPanelGrid";
	public static final String RENDERER_TYPE = "com.obviro.faces.Grid";
	public static final String TD_STYLE_FROM_CHILD_ATTR = "td_style";

	private GridSettings settings;

	public HtmlPanelGrid() {
		setRendererType(RENDERER_TYPE);
	}

	@Override
	public String getFamily() {
		return FAMILY_TYPE;
	}

	public GridSettings getSettings() {
		// 如果有明确指定过，则以指定的值返回。
		if (settings != null)
			return settings;

		ValueExpression ve = getValueExpression("settings");
		return (ve != null) ? (GridSettings) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setSettings(GridSettings settings) {
		this.settings = settings;
	}

	@Override
	public Object saveState(FacesContext context) {
		// The parent state goes in slot 0 and the settings in slot 1. restoreState reads in the
		// same order, so the two methods must stay in step.
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = this.settings;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.settings = (GridSettings) values[1];
	}
}
