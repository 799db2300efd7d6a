/*
 * JSF component holding the pie-specific attributes that a renderer reads: category field, data
 * field, series style and a color list. Each getter returns the value set directly on the
 * component if there is one, otherwise evaluates the value expression bound under the same
 * attribute name, otherwise returns null. saveState and restoreState carry these four values
 * across requests alongside the parent's state.
 */
package com.obviro.web.component.chart.pie;

import com.obviro.web.component.chart.IChartBuilder;
import com.obviro.web.component.chart.UIChart;
import com.obviro.web.component.style.WebColor;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class PieChart extends UIChart {

	public static final String COMPONENTTYPE = "com.obviro.faces.PieChart";

	public static final String COMPONENTFAMILY = "javax.faces.PieChart";

	private String categoryField;

	private String dataField;

	private String seriesStyle;

	private List<WebColor> colors;

	public PieChart(IChartBuilder builder) {
		super(builder);
		// The renderer type is the same string as COMPONENTTYPE.
		setRendererType("com.obviro.faces.PieChart");
	}

	@Override
	public String getFamily() {
		return COMPONENTFAMILY;
	}

	/**
	 * Example: with no direct value but a binding on "categoryField", the expression is evaluated
	 * against the current request's EL context and cast to String.
	 */
	public String getCategoryField() {
		if (categoryField != null) {
			return categoryField;
		}
		ValueExpression ve = getValueExpression("categoryField");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setCategoryField(String categoryField) {
		this.categoryField = categoryField;
	}

	public List<WebColor> getColors() {
		if (colors != null) {
			return colors;
		}
		ValueExpression ve = getValueExpression("colors");
		return ve != null ? (List<WebColor>) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setColors(List<WebColor> colors) {
		this.colors = colors;
	}

	public String getDataField() {
		if (dataField != null) {
			return dataField;
		}
		ValueExpression ve = getValueExpression("dataField");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	public String getSeriesStyle() {
		if (seriesStyle != null) {
			return seriesStyle;
		}
		ValueExpression ve = getValueExpression("seriesStyle");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setSeriesStyle(String seriesStyle) {
		this.seriesStyle = seriesStyle;
	}

	/**
	 * Slot 0 holds the parent's state and slots 1 to 4 hold the local fields. restoreState reads
	 * the same slots in the same order, so the two methods must change together.
	 */
	public Object saveState(FacesContext context) {
		Object values[] = new Object[5];
		values[0] = super.saveState(context);
		values[1] = categoryField;
		values[2] = dataField;
		values[3] = seriesStyle;
		values[4] = colors;
		return values;
	}

	public void restoreState(FacesContext context, Object state) {
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		categoryField = (String) values[1];
		dataField = (String) values[2];
		seriesStyle = (String) values[3];
		colors = (List<WebColor>) values[4];
	}

	/**
	 * Looks up the context for the current thread on each call instead of keeping one.
	 */
	@Override
	protected FacesContext getFacesContext() {
		return FacesContext.getCurrentInstance();
	}
}
