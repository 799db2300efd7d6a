/*
 * A JSF component that holds a line chart's settings: x field, y bounds, axis titles including a
 * second y title, series list and dual-axis flag. Each getter returns the value given to its
 * setter if present. Otherwise it returns the result of a value expression bound under the same
 * attribute name, and failing that a default. The y-bound default of -1.0 is the value
 * JSLineOptions treats as unset, so an unbound bound drops out of the JSON. saveState and
 * restoreState carry only the setter values across requests.
 */
package com.obviro.web.component.chart.line;

import com.obviro.web.component.chart.IChartBuilder;
import com.obviro.web.component.chart.UIChart;
import com.obviro.web.component.chart.series.ChartSeries;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class LineChart extends UIChart {
  public static final String COMPONENTTYPE = "com.obviro.faces.LineChart";
  public static final String COMPONENTFAMILY = "javax.faces.LineChart";

  private String xfield;
  /**
   * These are boxed so that null means not set. Setting any value, even -1, stops the getter from
   * reading the expression.
   */
  private Double minY;
  private Double maxY;
  private String titleX;
  private String titleY;

  private List<ChartSeries> chartSeries;
  private String titleY2;
  /**
   * A null value falls back to the "dualAxis" expression and then to false.
   */
  private Boolean dualAxis;

  public LineChart(IChartBuilder builder) {
    super(builder);
    // The renderer type is the same string as the component type, so renderer lookup uses that
    // string.
    setRendererType(COMPONENTTYPE);
  }

  public String getFamily() {
    return COMPONENTFAMILY;
  }

  public String getXfield() {
    if (xfield != null)
      return xfield;
    ValueExpression ve = getValueExpression("xfield");
    return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setXfield(String xfield) {
    this.xfield = xfield;
  }

  public double getMinY() {
    if (minY != null)
      return minY.doubleValue();
    // The expression must yield a Number, and a null result throws NullPointerException. Example:
    // an expression of 0 gives 0.0, which the options keep, while -1 gives -1.0, which they drop.
    ValueExpression ve = getValueExpression("minY");
    return ve != null ? ((Number) ve.getValue(getFacesContext().getELContext()))
        .doubleValue() : -1.0D;
  }

  public void setMinY(double minY) {
    this.minY = minY;
  }

  public boolean isDualAxis() {
    if (dualAxis != null)
      return dualAxis.booleanValue();
    // The expression must yield a Boolean, and a null result throws NullPointerException on the
    // unboxing call.
    ValueExpression ve = getValueExpression("dualAxis");
    return ve != null ? ((Boolean) ve.getValue(getFacesContext().getELContext()))
        .booleanValue() : false;
  }

  public void setDualAxis(boolean dualAxis) {
    this.dualAxis = Boolean.valueOf(dualAxis);
  }

  public double getMaxY() {
    if (maxY != null)
      return maxY.doubleValue();
    ValueExpression ve = getValueExpression("maxY");
    return ve != null ? ((Number) ve.getValue(getFacesContext().getELContext()))
        .doubleValue() : -1.0D;
  }

  public void setMaxY(double maxY) {
    this.maxY = maxY;
  }

  public String getTitleX() {
    if (titleX != null)
      return titleX;
    ValueExpression ve = getValueExpression("titleX");
    return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setTitleX(String titleX) {
    this.titleX = titleX;
  }

  public String getTitleY() {
    if (titleY != null)
      return titleY;
    ValueExpression ve = getValueExpression("titleY");
    return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setTitleY(String titleY) {
    this.titleY = titleY;
  }

  public String getTitleY2() {
    if (titleY2 != null)
      return titleY2;
    ValueExpression ve = getValueExpression("titleY2");
    return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setTitleY2(String titleY2) {
    this.titleY2 = titleY2;
  }

  @SuppressWarnings({"unchecked"})
  public List<ChartSeries> getChartSeries() {
    // This returns the stored list itself, so a caller that modifies it changes the component's
    // series.
    if (chartSeries != null)
      return chartSeries;
    ValueExpression ve = getValueExpression("chartSeries");
    return ve != null ? (List<ChartSeries>) ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setChartSeries(List<ChartSeries> chartSeries) {
    this.chartSeries = chartSeries;
  }

  public Object saveState(FacesContext context) {
    // There are nine slots, and restoreState must read them in the same order. dualAxis and
    // titleY2 come after the series, at indexes 7 and 8.
    Object[] state = new Object[9];
    state[0] = super.saveState(context);
    state[1] = xfield;
    state[2] = minY;
    state[3] = maxY;
    state[4] = titleX;
    state[5] = titleY;
    state[6] = chartSeries;
    state[7] = dualAxis;
    state[8] = titleY2;
    return state;
  }

  public void restoreState(FacesContext context, Object state) {
    // This expects the nine-slot array built by saveState. Slot 0 goes back to the superclass
    // first.
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    xfield = (String) values[1];
    minY = (Double) values[2];
    maxY = (Double) values[3];
    titleX = (String) values[4];
    titleY = (String) values[5];
    chartSeries = (List<ChartSeries>) values[6];
    dualAxis = (Boolean) values[7];
    titleY2 = (String) values[8];
  }

  protected FacesContext getFacesContext() {
    // This reads the context of the current thread on each call. Outside a faces request it is
    // null, and the expression-backed getters then throw NullPointerException.
    return FacesContext.getCurrentInstance();
  }
}
