package com.obviro.web.component.svgcharts;

import javax.faces.context.FacesContext;

/**
 * Dial gauge drawn in SVG by the client script: the value, the gauge style as JSON (initData) and the
 * diameter. The first render draws the dial, later ones only move the needle (loaded).
 */
public class SVGDialGauge extends SVGChart {

	public static final String COMPONENT_FAMILY = "com.obviro.faces.SVGDialGauge";
	public static final String RENDERER_TYPE = "com.obviro.faces.SVGDialGaugeRenderer";

	/**
	 * These fields are package-private and have no checks; a diameter that was never set stays 0.
	 */
	String initData;
	int diameter;
	/**
	 * loaded is kept in the saved state, so that after a postback the dial counts as drawn and
	 * only the needle moves.
	 */
	boolean loaded;

	public SVGDialGauge() {
		setRendererType(RENDERER_TYPE);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public String getInitData() {
		return initData;
	}

	public void setInitData(String initData) {
		this.initData = initData;
	}

	public int getDiameter() {
		return diameter;
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}

	@Override
	public Object saveState(FacesContext context) {
		// The slot order must match restoreState. The parent chart's state goes in slot 0.
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = initData;
		values[2] = diameter;
		values[3] = loaded;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		initData = (String) values[1];
		// These casts undo the autoboxing done in saveState; a state array shaped differently
		// fails here.
		diameter = (Integer) values[2];
		loaded = (Boolean) values[3];
	}
}
