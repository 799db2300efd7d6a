/*
 * Column and bar chart. It writes one graph element per series into the settings XML and turns the
 * value rows into semicolon-separated lines. Each line starts with the x value from xField,
 * optionally reformatted as a date, followed by one field per series in list order. multiMap is
 * cleared and refilled on every data build, mapping each x label to its row index.
 */
package com.obviro.web.component.chart3d;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.web.component.chart.XFormat;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

public class ColumnBarChart extends UIChart3D {
    static Log LOG = Logger.getLogger(ColumnBarChart.class);
    public List<ChartSeries> series;
    /**
     * When x labels repeat, the label keeps the index of the last row that carries it.
     */
    public Map<String, Integer> multiMap = Maps.newHashMap();
    String xField;

    public ColumnBarChart(String id) {
        setWidgetVar(id);
    }

    public void setXField(String xField) {
        this.xField = xField;
    }

    public void setSeries(List<ChartSeries> series) {
        this.series = series;
    }

    @Override
    protected void appendSettings(Formatter f) {
        int seriesIdx = 0;
        f.format("<%s>", "graphs");
        for (ChartSeries s : series) {
            // gid numbers the series from 0 in list order, which is the same order as the data
            // columns.
            f.format("<graph gid=\"%d\">", seriesIdx);
            f.format("<title>%s</title>", s.label);
            if (s.color != null)
                f.format("<color>%s</color>", s.color.hex());
            f.format("</%s>", "graph");
            seriesIdx++;
        }
        f.format("</%s>", "graphs");
    }

    @Override
    public String buildChartXML(JsonArray elements) {
        multiMap.clear();
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            JsonObject obj = elements.get(i).getAsJsonObject();
            String val;
            // With a non-default formatX, the x value is parsed with the default-locale date-time
            // format and then reformatted. A parse failure puts "0" in its place.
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
                // A missing property makes get return null, and the resulting exception is logged,
                // leaving that field empty. Example: with series a and b where b is missing, the
                // row is "Mon;3;".
                try {
                    val += obj.get(s.property).getAsString();
                } catch (Exception e) {
                    LOG.error("Error getting value for property: " + s.property);
                }
                // No separator follows the last series, so a row with two series reads x;v1;v2.
                if (idx < series.size() - 1)
                    val += ";";
                idx++;
            }
            ret.append(val + "\n");
        }
        return ret.toString();
    }
}
