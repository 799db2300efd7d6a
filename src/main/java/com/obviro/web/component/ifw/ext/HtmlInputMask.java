/*
 * Text input that carries a mask and a placeholder, with its own renderer type and family. The
 * constructor asks JavaScriptUtil to include the mask scripts in the current FacesContext, so it
 * must run within a request. Each getter returns the set field first and otherwise evaluates the
 * value expression of the same name. Only the set fields travel through saveState and
 * restoreState.
 */
package com.obviro.web.component.ifw.ext;

import com.obviro.web.component.util.JavaScriptUtil;
import com.icesoft.faces.component.ext.HtmlInputText;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class HtmlInputMask extends HtmlInputText {
	public static final String COMPONENT_TYPE = "com.obviro.faces.input.InputMask";

	public static final String COMPONENT_FAMILY = "javax.faces.input.InputMask";

	private String mask;
	private String placeHolder;

	public HtmlInputMask() {
		setRendererType(COMPONENT_TYPE);
		FacesContext context = FacesContext.getCurrentInstance();
		JavaScriptUtil.includeYUI(context, "utilities/utilities.js");
		JavaScriptUtil.includeLib(context, "/js/core/core.js");
		JavaScriptUtil.includeLib(context, "/js/jquery/plugins/inputmask/maskedinput.js");
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public String getMask() {
		if (mask != null) {
			return mask;
		}
		// An evaluated expression result is not cached, so each call evaluates it again.
		ValueExpression ve = getValueExpression("mask");
		return (ve != null) ? 
				(String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public String getPlaceHolder() {
		if (placeHolder != null) {
			return placeHolder;
		}
		ValueExpression ve = getValueExpression("placeHolder");
		return (ve != null) ?
				(String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	@Override
	public Object saveState(FacesContext context) {

		// Slot 0 holds the parent state, and slots 1 and 2 hold the fields. restoreState reads in
		// this same order, so both methods must change together.
		Object[] values = new Object[3];
		values[0] = super.saveState(context);
		values[1] = this.mask;
		values[2] = this.placeHolder;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {

		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.mask = (String) values[1];
		this.placeHolder = (String) values[2];
	}

	@Override
	protected FacesContext getFacesContext() {
		return FacesContext.getCurrentInstance();
	}
}
