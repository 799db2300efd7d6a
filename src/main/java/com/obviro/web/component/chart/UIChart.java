/*
 * Holds the display settings of a chart component. Each getter returns a locally set value first,
 * otherwise evaluates the value expression bound under the same attribute name, otherwise falls
 * back to null or a default. saveState and restoreState carry the locally set values across
 * requests, so setter values persist while expression-bound ones are evaluated again on each get.
 */
package com.obviro.web.component.chart;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public abstract class UIChart extends CartesianChart {

    private String var;
    private String styleClass;
    private com.obviro.web.component.chart.style.JSStyleOptions
            style;
    private NumberFormat numberFormat;
    private String height;
    private XFormat xFormat;
    
    public UIChart(IChartBuilder builder) {
    }
    
    public String getVar() {
		if (var != null) {
			return var;
		}
		ValueExpression ve = getValueExpression("var");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext())
				: null;
	}

	public void setVar(String var) {
		this.var = var;
	}

    public String getStyleClass() {
		if (styleClass != null) {
			return styleClass;
		}
		ValueExpression ve = getValueExpression("styleClass");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext())
				: null;
	}

    public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

    /**
     * When neither a local value nor an expression is set, this returns a new JSStyleOptions on
     * each call, so changes made to that returned object are not kept.
     */
    public com.obviro.web.component.chart.style.JSStyleOptions getStyle() {
		if (style != null) {
			return style;
		}
		ValueExpression ve = getValueExpression("style");
		return ve != null ? (com.obviro.web.component.chart.style.JSStyleOptions) ve.getValue(getFacesContext()
				.getELContext())
				: new com.obviro.web.component.chart.style.JSStyleOptions();
	}

    public void setStyle(
			com.obviro.web.component.chart.style.JSStyleOptions style) {
		this.style = style;
	}

    public String getHeight() {
		if (height != null) {
			return height;
		}
		ValueExpression ve = getValueExpression("height");
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext())
				: null;
	}

    public void setHeight(String height) {
        this.height = height;
    }

    public NumberFormat getNumberFormat() {
		// Falls back to DECIMAL when neither a local value nor a value expression is set.
		if (numberFormat != null) {
			return numberFormat;
		}
		ValueExpression ve = getValueExpression("numberFormat");
		return ve != null ? (NumberFormat) ve.getValue(getFacesContext()
				.getELContext()) : NumberFormat.DECIMAL;
	}

    public void setNumberFormat(NumberFormat format) {
		this.numberFormat = format;
	}
    /**
     * Defaults to XFormat.DEFAULT, whose axis value is "default" and whose format methods fall
     * back to String.valueOf.
     */
    public XFormat getXFormat() {
		if (xFormat != null) {
			return xFormat;
		}
		ValueExpression ve = getValueExpression("xFormat");
        return ve != null ? (XFormat) ve.getValue(getFacesContext()
				.getELContext()) : XFormat.DEFAULT;
		
	}

    public void setXFormat(XFormat xFormat) {
        this.xFormat = xFormat;
    }
    /**
     * Slot 0 holds the superclass state, and slots 1 to 6 must stay in the order restoreState
     * reads them. Adding a field means growing the array and updating both methods together.
     */
    @Override
    public Object saveState(FacesContext context) {
        Object values[] = new Object[7];
        values[0] = super.saveState(context);
        values[1] = var;
        values[2] = styleClass;
        values[3] = style;
        values[4] = numberFormat;
        values[5] = height;
        values[6] = xFormat;
        return values;
    }
   
    @Override
    public void restoreState(FacesContext context, Object state) {
        // Casts each slot back in the order saveState wrote it; a mismatched order would raise a
        // ClassCastException or swap values of the same type.
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        var = (String)values[1];
        styleClass = (String)values[2];
        style = (com.obviro.web.component.chart.style.JSStyleOptions)values[3];
        numberFormat = (NumberFormat)values[4];
        height = (String)values[5];
        xFormat = (XFormat)values[6];
    }

}
