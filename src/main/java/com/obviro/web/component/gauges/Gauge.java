/*
 * A JSF component for one gauge. Its options, clustered flag and style come from setters, or, when
 * unset, from value expressions of the same name. The renderer type is set to COMPONENT_TYPE, so
 * the renderer must be registered under that string. getId appends a clock-based suffix taken at
 * construction. saveState and restoreState keep the three local properties in a four-slot array
 * whose order both methods must share.
 */
package com.obviro.web.component.gauges;

import com.obviro.web.component.gauges.style.JSGaugeStyle;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class Gauge extends AbstractGauge {
	public static final String COMPONENT_TYPE = "com.obviro.faces.Gauge";
	public static final String COMPONENT_FAMILY = "javax.faces.Gauge";
	private Boolean clustered;
	private JSGaugeStyle options;
	/**
	 * Taken from the clock at construction, and advanced past the previous value so that two
	 * gauges built in the same millisecond get different suffixes.
	 */
	private long uniqueId;
	private static long lastUniqueId;
	private String style;

	private static synchronized long nextUniqueId() {
		long now = System.currentTimeMillis();
		// If the last value was 1000 and the clock still reads 1000, this returns 1001; if the
		// clock reads 1005, it returns 1005. The method is synchronized, so concurrent
		// constructors never get the same value.
		lastUniqueId = now > lastUniqueId ? now : lastUniqueId + 1;
		return lastUniqueId;
	}

	public Gauge(IGaugeBuilder builder) {
		setRendererType(COMPONENT_TYPE);
		uniqueId = nextUniqueId();
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	@Override
	public String getId() {
		// generated "j_" ids are replaced entirely, explicit ids get the unique suffix
		if (super.getId() != null && (super.getId().indexOf("j_") <= -1)) {
			return super.getId() + uniqueId;
		} else
			return "g" + uniqueId;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		// A null style reads as empty, so the renderer can append it to the style attribute
		// without printing "null".
		return style == null ? "" : style;
	}

	public JSGaugeStyle getOptions() {
		if (options != null)
			return options;
		ValueExpression ve = getValueExpression("options");
		return ve != null ? (JSGaugeStyle) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setOptions(JSGaugeStyle options) {
		this.options = options;
	}

	public boolean getClustered() {
		if (clustered != null)
			return clustered;
		ValueExpression ve = getValueExpression("clustered");

		// This is false when neither a local value nor an expression exists; an expression must
		// yield a non-null Boolean for the unboxing to work.
		return ve != null ? ((Boolean) ve.getValue(getFacesContext().getELContext())).booleanValue() : false;
	}

	public void setClustered(boolean clustered) {
		this.clustered = clustered;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Slot 0 holds the parent state, and slots 1 to 3 must match the order read back in
		// restoreState.
		Object values[] = new Object[4];
		values[0] = super.saveState(context);
		values[1] = clustered;
		values[2] = options;
		values[3] = style;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);

		clustered = (Boolean) values[1];
		options = (JSGaugeStyle) values[2];
		style = (String) values[3];
	}

}
