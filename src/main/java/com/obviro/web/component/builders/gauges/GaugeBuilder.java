/*
 * Configures and builds a single Gauge, keeping size, position, value and style in fields until
 * build copies them onto the component. The Gauge is created on the first build and reused after
 * that. A value set later through value() is also pushed into it.
 */
package com.obviro.web.component.builders.gauges;

import com.obviro.web.component.gauges.Gauge;
import com.obviro.web.component.gauges.style.JSGaugeStyle;
import com.obviro.web.component.util.JavaScriptUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class GaugeBuilder extends AbstractGaugeBuilder<GaugeBuilder> {

	protected Double value;
	
	Gauge gauge;
	private String top;
	private boolean isCenter;

	/**
	 * This reads the current FacesContext, so it only works while a JSF request is being handled.
	 */
	public static void loadResources() {
		FacesContext context = FacesContext.getCurrentInstance();
		JavaScriptUtil.includeYUILibs(context, JavaScriptUtil.GAUGE_LIBS);
		JavaScriptUtil.includeLib(context, "/js/component/gauge.js");

	}

	public GaugeBuilder diameter(int diameter) {
		this.width = diameter;
		this.height = diameter;
		return this;
	}

	/**
	 * The offset is kept as CSS text, e.g. top(12) stores "12px" and topPercent(50) stores "50%";
	 * whichever runs last wins.
	 */
	public GaugeBuilder top(int pixels) {
		this.top = pixels + "px";
		return this;
	}
	public GaugeBuilder update(double value) {
		return this;
	}
	public GaugeBuilder topPercent(int percent) {
		this.top = percent + "%";
		return this;
	}

	/**
	 * Explicitly place this gauge in the center of the current cluster.
	 * 
	 * @return this builder
	 */
	public GaugeBuilder center() {
		this.isCenter = true;
		return this;
	}
	
	public GaugeBuilder width(int width) {
		this.width = width;
		return this;
	}
	public GaugeBuilder height(int height) {
		this.height = height;
		return this;
	}

	/**
	 * Set the current gauge's value
	 * 
	 * @param value
	 * @return this builder
	 */
	public GaugeBuilder value(double value) {
		this.value = value;
		if (gauge != null)
			gauge.setValue(value);
		return this;
	}

	public GaugeBuilder style(JSGaugeStyle style) {
		this.style = style;
		return this;
	}

		
	@Override
	public <T extends UIComponent> T build() {

		// Repeated builds return the same Gauge, and build rewrites its style, options, value and
		// expressions each time.
		if (gauge == null)
			gauge = new Gauge(this);

		// Width and height go on the gauge only when this builder holds no child gauges, and only
		// when they are positive.
		if (gauges == null) {
			if (width > 0)
				gauge.setWidth(width);
			if (height > 0)
				gauge.setHeight(height);
		}
		
		// For example, top(10) with center() yields "position:relative;top:10px;margin-left:auto;
		// margin-right:auto;", and neither option leaves the gauge style untouched.
		String posStyle = "";
		if (top != null)
			posStyle = String.format("position:relative;top:%s;", top);
		if (isCenter)
			posStyle += "margin-left:auto; margin-right:auto;";

		if (posStyle.length() > 0)
			gauge.setStyle(posStyle);

		gauge.setOptions(style);

		gauge.setValue(value);
		this.setValueExpressions(gauge);

		return (T) gauge;
	}

}
