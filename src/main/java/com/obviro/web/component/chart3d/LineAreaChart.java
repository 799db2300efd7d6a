/*
 * Line and area chart. It builds the same semicolon-separated rows as ColumnBarChart but writes
 * richer graph settings for each series. Secondary series are placed on the right axis, and line
 * width and fill are taken from the series' SeriesBuilder when one is attached. multiMap is
 * cleared and refilled on each data build, mapping each x label to its row index.
 */
package com.obviro.web.component.chart3d;

import com.obviro.web.component.chart.XFormat;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

public class LineAreaChart extends UIChart3D {
    public List<ChartSeries> series;
    public Map<String, Integer> multiMap = Maps.newHashMap();
    String xField;

    public LineAreaChart(String id) {
        setWidgetVar(id);
    }

    public void setXField(String xField) {
        this.xField = xField;
    }

    @Override
    protected void appendSettings(Formatter f) {
        int seriesIdx = 0;
        f.format("<%s>", "graphs");
        for (ChartSeries s : series) {
            f.format("<graph gid=\"%d\">", seriesIdx);
            f.format("<title>%s</title>", s.label);
            if (s.color != null)
                f.format("<color>%s</color>", s.color.hex());
            if (s.secondary)
                f.format("<axis>%s</axis>", "right");
            if (s.seriesBuilder != null) {
                // A width of 0, the int default, writes no line_width element.
                if (s.seriesBuilder.lineWidth > 0) {
                    f.format("<line_width>%d</line_width>", s.seriesBuilder.lineWidth);
                }
                // Setting a fill color also fixes fill_alpha at 80. The fill color is written
                // through the WebColor's string form.
                if (s.seriesBuilder.fillColor != null) {
                    f.format("<fill_color>%s</fill_color>", s.seriesBuilder.fillColor);
                    f.format("<fill_alpha>%d</fill_alpha>", 80);
                }
            }
            f.format("</%s>", "graph");
            seriesIdx++;
        }
        f.format("</%s>", "graphs");
    }

    public void setSeries(List<ChartSeries> series) {
        this.series = series;
    }

    @Override
    public String buildChartXML(JsonArray elements) {
        multiMap.clear();
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            JsonObject obj = elements.get(i).getAsJsonObject();
            String val;
            // With a non-default formatX, the x value is parsed with the default-locale date-time
            // format and reformatted; a parse failure gives "0".
            if (formatX != null && formatX != XFormat.DEFAULT)
                try {
                    val = formatX.format(DateFormat.getDateTimeInstance().parse(obj.get(xField).getAsString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    val = "0";
                }
            else val = obj.get(xField).getAsString();
            multiMap.put(val, i);
            val += ";";
            int idx = 0;
            for (ChartSeries s : series) {
                // A missing property writes an empty field instead of failing. Example: with
                // series a and b where a is absent, the row is "Mon;;5".
                val += obj.get(s.property) != null ? obj.get(s.property).getAsString() : "";
                if (idx < series.size() - 1)
                    val += ";";
                idx++;
            }
            ret.append(val + "\n");
        }
        return ret.toString();
    }
}
