/*
 * A JSF component that holds a column chart's settings: x field, y bounds, axis titles, series
 * list and stacking mode. Each getter returns the value given to its setter if there is one.
 * Otherwise it evaluates a value expression bound under the same attribute name in the current
 * FacesContext, and failing that it returns a default. saveState and restoreState carry the setter
 * values across requests in a fixed array layout, and the getters re-evaluate expression results
 * on each call.
 */
package com.obviro.web.component.chart.column;

import com.obviro.web.component.chart.IChartBuilder;
import com.obviro.web.component.chart.UIChart;
import com.obviro.web.component.chart.series.ChartSeries;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class ColumnChart extends UIChart {
  public static final String COMPONENTTYPE = "com.obviro.faces.ColumnChart";
  public static final String COMPONENTFAMILY = "javax.faces.ColumnChart";

  private String xfield;
  /**
   * These are boxed so that null means not set locally. That lets each getter fall through to a
   * bound value expression.
   */
  private Double minY;
  private Double maxY;
  private String titleX;
  private String titleY;

  private List<ChartSeries> chartSeries;
  private Stacked stacked;

  public ColumnChart(IChartBuilder builder) {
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

  /**
   * A setter call takes priority over an expression: once setMinY has run, the field is non-null
   * and the bound expression is no longer read, even if the expression's value changes later.
   */
  public double getMinY() {
    if (minY != null)
      return minY.doubleValue();
    ValueExpression ve = getValueExpression("minY");
    // The expression must evaluate to a Number, such as a Double or an Integer; a null result
    // throws NullPointerException.
    return ve != null ? ((Number) ve.getValue(getFacesContext().getELContext()))
        .doubleValue() : Double.MIN_VALUE;
  }

  public void setMinY(double minY) {
    this.minY = minY;
  }

  public double getMaxY() {
    if (maxY != null)
      return maxY.doubleValue();
    ValueExpression ve = getValueExpression("maxY");
    return ve != null ? ((Number) ve.getValue(getFacesContext().getELContext()))
        .doubleValue() : Double.MIN_VALUE;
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

  public Stacked getStacked() {
    if (stacked != null)
      return stacked;
    // The expression must yield a Stacked or null. A null result leaves the chart unstacked when
    // JSColumnOptions builds the chartType.
    ValueExpression ve = getValueExpression("stacked");
    return ve != null ? (Stacked) ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setStacked(Stacked stacked) {
    this.stacked = stacked;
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

  /**
   * The slot order here must match restoreState exactly. Adding a property means growing the array
   * and using the same index in both methods.
   */
  public Object saveState(FacesContext context) {
    Object[] state = new Object[8];
    state[0] = super.saveState(context);
    state[1] = xfield;
    state[2] = minY;
    state[3] = maxY;
    state[4] = titleX;
    state[5] = titleY;
    state[6] = chartSeries;
    state[7] = stacked;
    return state;
  }

  public void restoreState(FacesContext context, Object state) {
    // This expects the eight-slot array built by saveState. Slot 0 goes back to the superclass
    // before the local fields are read.
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    xfield = (String) values[1];
    minY = (Double) values[2];
    maxY = (Double) values[3];
    titleX = (String) values[4];
    titleY = (String) values[5];
    chartSeries = (List<ChartSeries>) values[6];
    stacked = (Stacked) values[7];
  }

  protected FacesContext getFacesContext() {
    // This reads the context of the current thread on each call. Outside a faces request it is
    // null, and the expression-backed getters then throw NullPointerException.
    return FacesContext.getCurrentInstance();
  }
}
