/*
 * Holds the state shared by gauge and cluster builders: value expressions, vertical alignment,
 * size data and a list of child gauges. Subclasses fill the lists through the init helpers. build
 * then makes a GaugeCluster, sizes it either from the per-gauge diameters or from a plain width
 * and height, adds each child, and applies the expressions and alignment.
 */
package com.obviro.web.component.builders.gauges;

import com.obviro.netview.common.exceptions.InvalidControllerException;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.gauges.Gauge;
import com.obviro.web.component.gauges.GaugeCluster;
import com.obviro.web.component.gauges.IGaugeBuilder;
import com.obviro.web.component.gauges.style.JSGaugeStyle;
import com.obviro.web.component.gauges.style.VerticalAlignment;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public abstract class AbstractGaugeBuilder<T> implements IGaugeBuilder, IBaseBuilder {

	protected List<ValueExpressionHolder> valueExpressions;
	protected VerticalAlignment valign = VerticalAlignment.MIDDLE;
	/**
	 * When this list is used, entry i is the diameter for entry i of gauges, and build passes it
	 * on as the cluster's sizes.
	 */
	protected List<Integer> diameters;
	/**
	 * This holds either finished Gauge objects or GaugeBuilder instances, which are built only
	 * when the cluster is built.
	 */
	protected List<Object> gauges;
	protected int width, height;

	protected JSGaugeStyle style;

	public static final String MSGKEY_INVALIDCONTROL = "builder.exception.invalidcontroller";

	

	@SuppressWarnings("unchecked")
	public T ve(String attribute, String expression, Class<?> valueType) {
		if (valueExpressions == null)
			this.valueExpressions = new ArrayList<ValueExpressionHolder>();

		valueExpressions.add(new ValueExpressionHolder(attribute, expression, (Class<Object>) valueType));
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T ve(String attribute, Object controller, String method, Class<?> valueType) {
		if (valueExpressions == null)
			this.valueExpressions = new ArrayList<ValueExpressionHolder>();

		Controller annotation = controller.getClass().getAnnotation(Controller.class);
		if (annotation == null)
			throw new InvalidControllerException(MessageFactory.fetch(MSGKEY_INVALIDCONTROL, this.getClass().getName(), "ve"));

		valueExpressions.add(new ValueExpressionHolder(attribute, EL.get(annotation.name(), method), (Class<Object>) valueType));
		return (T) this;
	}

	/**
	 * Expressions are applied in the order they were added, so a later entry for the same
	 * attribute replaces an earlier one on the component.
	 */
	protected void setValueExpressions(UIComponent component) {
		if (valueExpressions != null && valueExpressions.size() > 0) {
			for (ValueExpressionHolder ve : valueExpressions) {
				component.setValueExpression(ve.getAttribute(), ContextUtil.createValueExpression(ve.getExpression(), ve.getValueType()));
			}
		}

	}

	public T valign(VerticalAlignment valign) {
		this.valign = valign;
		return (T) this;
	}

	protected void initDiameters() {
		if (diameters == null) {
			diameters = new ArrayList<Integer>();
		}
	}

	protected void initGauges() {
		if (gauges == null) {
			gauges = new ArrayList<Object>();
		}
	}

	/**
	 * This method-level T shadows the class's T; it is the component type the caller expects.
	 */
	public <T extends UIComponent> T build() {
		GaugeCluster gc = new GaugeCluster(this);
		
		// Diameters take precedence, so width and height are ignored once any diameter has been
		// added.
		if (diameters != null) {
			int[] sizes = new int[diameters.size()];
			for (int i = 0; i < diameters.size(); i++)
				sizes[i] = diameters.get(i);
			gc.setSizes(sizes);
		}
		else {
			gc.setWidth(width);
			gc.setHeight(this.height);
		}

		for (Object o : gauges) {
			if (o instanceof Gauge)
				gc.addGauge((Gauge) o);
			else
				gc.addGauge((Gauge) ((GaugeBuilder) o).build());
		}

		setValueExpressions(gc);
		gc.setVerticalAlignment(valign);
		return (T) gc;
	}

}
