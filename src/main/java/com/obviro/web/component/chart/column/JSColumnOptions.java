/*
 * Builds the JSON configuration for a column chart. The output holds a schema listing the x field
 * followed by each series property, one series entry per ChartSeries, the x field, the style
 * object, and a chartType chosen from the stacking mode. The setters return this for chaining, and
 * json() uses whatever was set before it runs.
 */
package com.obviro.web.component.chart.column;

import com.obviro.web.component.chart.IJSOptions;
import com.obviro.web.component.chart.series.ChartSeries;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class JSColumnOptions implements IJSOptions {
  JsonPrimitive xField;
  List<ChartSeries> series;
  JsonPrimitive wmMode;
  JsonObject style;
  JsonPrimitive chartType;
  Stacked stacked;

  private JSColumnOptions(List<ChartSeries> series) {
    this.series = series;
  }

  public JSColumnOptions xField(String value) {
    xField = new JsonPrimitive(value);
    return this;
  }

  public JSColumnOptions wmMode(String value) {
    wmMode = new JsonPrimitive(value);
    return this;
  }

  public JSColumnOptions style(JsonObject value) {
    style = value;
    return this;
  }

  public JSColumnOptions stacked(Stacked stacked) {
    this.stacked = stacked;
    return this;
  }

  public JsonObject json() {
    JsonObject json = new JsonObject();
    JsonObject schema = new JsonObject();
    JsonArray fields = new JsonArray();
    JsonArray seriesJSON = new JsonArray();

    fields.add(xField);
    // The series list must be non-null here. An empty list yields a fields array holding only the
    // x field and an empty series array.
    for (ChartSeries series : series) {
      fields.add(new JsonPrimitive(series.getProperty()));
      JsonObject serie = new JsonObject();
      serie.addProperty("displayName", series.getLabel());
      // With X_AXIS the property is keyed xField; with Y_AXIS or null it is keyed yField. Example:
      // property "sales", label "Sales" and X_AXIS give {"displayName":"Sales","xField":"sales"}.
      if ((stacked != null) && (stacked == Stacked.X_AXIS))
        serie.addProperty("xField", series.getProperty());
      else {
        serie.addProperty("yField", series.getProperty());
      }
      if (series.getColor() != null) {
        JsonObject styleObj = new JsonObject();
        // The border is fixed black and only the fill follows the series color. A series without a
        // color gets no style key.
        styleObj.add("borderColor", new JsonPrimitive("#000000"));
        styleObj.add("fillColor", new JsonPrimitive(series.getColor().toHTML()));

        serie.add("style", styleObj);
      }
      seriesJSON.add(serie);
    }
    schema.add("fields", fields);
    json.add("schema", schema);
    json.add("series", seriesJSON);
    json.add("xField", xField);
    json.add("style", style);

    // A null stacking mode gives "column" and X_AXIS gives "stackX". Y_AXIS reaches the else
    // branch and gives "stackY".
    if (stacked == null)
      json.addProperty("chartType", "column");
    else if (stacked == Stacked.X_AXIS)
      json.addProperty("chartType", "stackX");
    else {
      json.addProperty("chartType", "stackY");
    }

    return json;
  }

  public String build() {
    return json().toString();
  }

  public static final JSColumnOptions options(List<ChartSeries> series) {
    return new JSColumnOptions(series);
  }
}
