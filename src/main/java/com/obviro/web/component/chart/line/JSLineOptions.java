/*
 * Builds the JSON configuration for a line chart from a series list and the LineChart that owns
 * it. The chained setters store the x field, y bounds, scale and style. json() combines them with
 * the titles and the dual-axis flag, which it reads from the chart when it runs, not when the
 * options are created. Optional keys are written only when they have a value.
 */
package com.obviro.web.component.chart.line;

import com.obviro.web.component.chart.IJSOptions;
import com.obviro.web.component.chart.series.ChartSeries;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class JSLineOptions implements IJSOptions {
  JsonPrimitive xField;
  /**
   * These stay null unless minY or maxY receives a value other than -1. A null bound is left out
   * of the output.
   */
  JsonPrimitive minY;
  JsonPrimitive maxY;
  JsonPrimitive lineScale;
  List<ChartSeries> series;
  JsonPrimitive wmMode;
  JsonObject style;
  JsonPrimitive chartType;
  LineChart chart;

  private JSLineOptions(List<ChartSeries> series, LineChart chart) {
    this.series = series;
    this.chart = chart;
  }

  public JSLineOptions xField(String value) {
    this.xField = new JsonPrimitive(value);
    return this;
  }

  public JSLineOptions wmMode(String value) {
    this.wmMode = new JsonPrimitive(value);
    return this;
  }

  /**
   * A value of exactly -1 is treated as unset and leaves the key out of the output. LineChart's
   * default of -1.0 therefore omits it, while other negative values such as -5 are kept.
   */
  public JSLineOptions minY(double value) {
    if (value != -1) {
      this.minY = new JsonPrimitive(Double.valueOf(value));
    }
    return this;
  }

  public JSLineOptions maxY(double value) {
    if (value != -1) {
      this.maxY = new JsonPrimitive(Double.valueOf(value));
    }
    return this;
  }

  public JSLineOptions style(JsonObject value) {
    this.style = value;
    return this;
  }

  /**
   * true gives "linear" and false gives "logarithmic". Without a call, no scale key is written.
   */
  public JSLineOptions scaleLinear(boolean value) {
    this.lineScale = new JsonPrimitive(value ? "linear" : "logarithmic");
    return this;
  }

  public JsonObject json() {
    JsonObject json = new JsonObject();
    JsonObject schema = new JsonObject();
    JsonArray fields = new JsonArray();
    JsonArray seriesJSON = new JsonArray();

    fields.add(this.xField);
    // The series list must be non-null. The x field comes first in fields, followed by each series
    // property in list order.
    for (ChartSeries series : this.series) {
      fields.add(new JsonPrimitive(series.getProperty()));
      JsonObject serie = new JsonObject();
      serie.addProperty("displayName", series.getLabel());
      serie.addProperty("yField", series.getProperty());
      // The axis key appears only in dual-axis mode, where it sends series marked secondary to the
      // second axis.
      if (chart.isDualAxis())
        serie.addProperty("axis", series.isSecondary() ? "secondary" : "primary");
      // Either the series style holder or its JSON may be absent; in both cases the series gets no
      // style key.
      if (series.getStyle() != null) {
        JsonObject style = series.getStyle().getStyle();
        if (style != null) {
          serie.add("style", style);
        }
      }
      seriesJSON.add(serie);
    }
    schema.add("fields", fields);
    json.add("schema", schema);
    json.add("series", seriesJSON);
    json.add("xField", this.xField);

    // Each title getter runs twice here, so an expression-backed title is evaluated twice.
    if (chart.getTitleY() != null)
      json.add("titleY", new JsonPrimitive(chart.getTitleY()));
    if (chart.getTitleY2() != null)
      json.add("titleY2", new JsonPrimitive(chart.getTitleY2()));
    // The flag is written only when true, so the dualAxis key is either absent or true.
    if (chart.isDualAxis())
      json.add("dualAxis", new JsonPrimitive(Boolean.valueOf(chart.isDualAxis())));
    if (this.minY != null) {
      json.add("minY", this.minY);
    }
    if (this.maxY != null) {
      json.add("maxY", this.maxY);
    }
    if (this.lineScale != null) {
      json.add("scale", this.lineScale);
    }
    json.add("style", this.style);
    json.addProperty("chartType", "line");

    return json;
  }

  public String build() {
    return json().toString();
  }

  public static final JSLineOptions options(List<ChartSeries> series, LineChart chart) {
    return new JSLineOptions(series, chart);
  }
}
