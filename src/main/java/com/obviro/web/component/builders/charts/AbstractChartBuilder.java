/*
 * Holds the chart settings shared by several chart builders and copies them onto a UIChart. Each
 * fluent setter stores its value in a protected field and returns this cast to the subclass type
 * T, so a chain of calls keeps access to the subclass's own methods. ColumnBuilder, LineBuilder
 * and PieBuilder create their component, set its style and then call passthru from build.
 * refreshModel can later push a new value list onto the retained chart without rebuilding it.
 */
package com.obviro.web.component.builders.charts;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.IComponentBuilder;
import com.obviro.web.component.chart.IChartBuilder;
import com.obviro.web.component.chart.NumberFormat;
import com.obviro.web.component.chart.UIChart;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart.events.ItemSelectEvent;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

public abstract class AbstractChartBuilder<T extends IComponentBuilder<T>> extends
		AbstractBuilder<T, UIChart> implements IChartBuilder {
	
	protected LegendStyle legendStyle;
	protected List<?> value;
	/**
	 * Defaults used when no setter is called: decimal numbers, opaque wmode, the default x format
	 * and a fully opaque background.
	 */
	protected NumberFormat numberFormat = NumberFormat.DECIMAL;
	protected String height;
	/**
	 * Passed to the component as its widget variable in passthru.
	 */
	protected String id;
	protected String itemClickListener;
	protected String wmMode = "opaque";
	protected XFormat xFormat = XFormat.DEFAULT;
	protected WebColor bgColor;
	protected double bgAlpha = 1D;
	
	public AbstractChartBuilder(String id) {
		this.id = id;
	}
	public T value(List<?> value){
		this.value = value;
		return (T) this;
	}
	
	public T bgColor(WebColor bgColor) {
		this.bgColor = bgColor;
		return (T) this;
	}
	/**
	 * The alpha only takes effect when a color is set and the component already has a style.
	 */
	public T bgColor(WebColor bgColor,double bgAlpha) {
		this.bgColor = bgColor;
		this.bgAlpha = bgAlpha;
		return (T) this;
	}
	public T formatX(XFormat xFormat) {
		this.xFormat = xFormat;
		return (T) this;
	}
	
	public T legendStyle(LegendStyle legendStyle) {
		this.legendStyle = legendStyle;
		return (T)this;
	}
	
	public T itemClickListener(String itemClickListener) {
		this.itemClickListener = itemClickListener;
		return (T)this;
	}
	public T formatCurrency() {
		this.numberFormat = NumberFormat.CURRENCY;
		return (T)this;
	}
	
	public T formatNumber() {
		this.numberFormat = NumberFormat.NUMBER;
		return (T)this;
	}
	
	public T formatDecimal() {
		this.numberFormat = NumberFormat.DECIMAL;
		return (T)this;
	}
	
	public T wmmode(String wmMode) {
		this.wmMode = wmMode;
		return (T)this;
	}
	
	public T height(String height) {
		this.height = height;
		return (T)this;
	}
	
	/**
	 * Does nothing until a component has been retained; unlike passthru, it also writes a null
	 * value onto the chart.
	 */
	public void refreshModel() {
		if(getRetainedRef() != null) {
			UIChart c = (UIChart)getRetainedRef();
			c.setValue(value);
		}
	}
	protected void passthru(UIChart component) {
		super.passthru(component);
		component.setWmode(wmMode);
		component.setWidgetVar(id);
		component.setNumberFormat(numberFormat);
		component.setXFormat(xFormat);
		// A null list leaves whatever value the component already holds.
		if(value != null)
			component.setValue(value);
		component.setHeight(height);
		// The background is written into the existing style, so subclasses must set the style
		// before calling passthru; with no style, the color and alpha are dropped.
		if(bgColor != null && component.getStyle() != null) {
			component.getStyle().background("color",bgColor.toHTML());
			component.getStyle().background("alpha",bgAlpha);
		}
		if(itemClickListener != null) {
			// The listener string becomes a void method expression that receives an
			// ItemSelectEvent.
			component.setItemSelectListener(ContextUtil.voidMethodExpression(itemClickListener, ItemSelectEvent.class));
		}	
	}
}
