/*
 * Holds per-series line styling and turns it into a JSON style object through getStyle. Instances
 * usually come from the nested Builder, which keeps its own copy of each field with the same
 * defaults and copies them all across in build(). The plain setters still work on a built
 * instance. The colors list is stored, but getStyle does not write it.
 */
package com.obviro.web.component.chart.line;

import com.obviro.web.component.style.WebColor;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class LineSeriesStyle {
  List<WebColor> colors;
  /**
   * The defaults are: points connected, dashes across gaps, smart series on, line size 2, marker
   * size 8, and no alpha or line color.
   */
  boolean connectPoints = true;
  boolean dashesOnDisconnect = true;
  boolean smartSeries = true;
  /**
   * This is kept as a string and written unchanged under lineAlpha.
   */
  String lineAlpha;
  int lineSize = 2;
  int markerSize = 8;
  WebColor lineColor;

  public static Builder style() {
    return new Builder();
  }

  public List<WebColor> getColors() {
    return colors;
  }

  public boolean isConnectPoints() {
    return connectPoints;
  }

  public boolean isDashesOnDisconnect() {
    return dashesOnDisconnect;
  }

  public boolean getSmartSeries() {
    return smartSeries;
  }

  public String getLineAlpha() {
    return lineAlpha;
  }

  public int getLineSize() {
    return lineSize;
  }

  public int getMarkerSize() {
    return markerSize;
  }

  public void setColors(List<WebColor> colors) {
    this.colors = colors;
  }

  public void setConnectPoints(boolean connectPoints) {
    this.connectPoints = connectPoints;
  }

  public void setDashesOnDisconnect(boolean dashesOnDisconnect) {
    this.dashesOnDisconnect = dashesOnDisconnect;
  }

  public void setLineAlpha(String lineAlpha) {
    this.lineAlpha = lineAlpha;
  }

  public void setLineSize(int lineSize) {
    this.lineSize = lineSize;
  }

  public void setMarkerSize(int markerSize) {
    this.markerSize = markerSize;
  }

  public void setSmartSeries(boolean smartSeries) {
    this.smartSeries = smartSeries;
  }

  public WebColor getLineColor() {
    return this.lineColor;
  }

  public void setLineColor(WebColor lineColor) {
    this.lineColor = lineColor;
  }

  public JsonObject getStyle() {
    JsonObject json = new JsonObject();

    // The key connectDiscontinuousPoints takes its value from dashesOnDisconnect, while
    // connectPoints maps straight across.
    json.add("connectDiscontinuousPoints", new JsonPrimitive(
        Boolean.valueOf(dashesOnDisconnect)));
    json.add("connectPoints", new JsonPrimitive(Boolean.valueOf(connectPoints)));

    // Smart series adds a fixed dash length of 200. When it is off, the key is absent.
    if (smartSeries)
      json.add("discontinuousDashLength", new JsonPrimitive(Integer.valueOf(200)));
    // Only size 3 is left out; any other value, including the default 2, is written. Example:
    // lineSize 3 omits the key, and lineSize 5 gives "lineSize":5.
    if (lineSize != 3)
      json.add("lineSize", new JsonPrimitive(Integer.valueOf(lineSize)));
    // The marker size is always written, under the key size.
    json.add("size", new JsonPrimitive(Integer.valueOf(markerSize)));
    if (lineAlpha != null)
      json.add("lineAlpha", new JsonPrimitive(lineAlpha));
    if (lineColor != null)
      json.add("color", new JsonPrimitive(lineColor.toHTML()));
    return json;
  }

  /**
   * The Builder mirrors the outer fields with the same defaults. build() may be called more than
   * once, and each result shares the builder's colors list, so a later addColor also shows in
   * styles already built.
   */
  public static class Builder {
    List<WebColor> colors;
    boolean connectPoints = true;
    boolean dashesOnDisconnect = true;
    boolean smartSeries = true;
    String lineAlpha;
    int lineSize = 2;
    int markerSize = 8;
    WebColor lineColor;

    public Builder connectPoints(boolean connect) {
      connectPoints = connect;
      return this;
    }

    public Builder dashesOnDisconnect(boolean dash) {
      dashesOnDisconnect = dash;
      return this;
    }

    public Builder lineAlpha(String alpha) {
      lineAlpha = alpha;
      return this;
    }

    public Builder lineSize(int size) {
      lineSize = size;
      return this;
    }

    public Builder markerSize(int size) {
      markerSize = size;
      return this;
    }

    public Builder lineColor(WebColor color) {
      lineColor = color;
      return this;
    }

    public Builder smartSeries(boolean smartSeries) {
      this.smartSeries = smartSeries;
      return this;
    }

    public Builder addColor(WebColor color) {
      // The list is created lazily, so colors stays null until the first addColor call.
      if (colors == null) {
        colors = new ArrayList<WebColor>();
      }
      colors.add(color);
      return this;
    }

    public LineSeriesStyle build() {
      LineSeriesStyle style = new LineSeriesStyle();
      style.setColors(colors);
      style.setConnectPoints(connectPoints);
      style.setDashesOnDisconnect(dashesOnDisconnect);
      style.setLineAlpha(lineAlpha);
      style.setLineColor(lineColor);
      style.setMarkerSize(markerSize);
      style.setLineSize(lineSize);
      style.setSmartSeries(smartSeries);
      return style;
    }
  }
}
