/*
 * Pie or doughnut chart data: one line per value row, holding the category label, the numeric
 * value, and an optional pull-out flag and slice color. sliceOut names the one label drawn pulled
 * out, and sliceColors maps labels to colors. forceRefresh sets isNew, so the renderer sends
 * updateAll=true.
 */
package com.obviro.web.component.chart3d;

import com.obviro.web.component.style.WebColor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class PieDoughnutChart extends UIChart3D {
    static final String EMPTY = "";
    String categoryField;
    String dataField;
    String descField;
    Map<String, WebColor> sliceColors;
    String sliceOut;

    public PieDoughnutChart(String id) {
        setWidgetVar(id);
    }

    public void setSliceOut(String sliceOut) {
        this.sliceOut = sliceOut;
    }

    public void forceRefresh() {
        isNew = true;
    }

    public void setSliceColors(Map<String, WebColor> sliceColors) {
        this.sliceColors = sliceColors;
    }

    public void setDescriptionField(String descField) {
        this.descField = descField;
    }

    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    @Override
    public String buildChartXML(JsonArray elements) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < elements.size(); i++) {
            JsonObject obj = elements.get(i).getAsJsonObject();
            String label = obj.get(categoryField).getAsString();
            // getAsDouble makes whole numbers print with a decimal, so 3 becomes "3.0". An absent
            // field gives "0".
            String value = obj.get(dataField) == null ? "0" : String.valueOf(obj.get(dataField).getAsDouble());
            // A pulled-out slice reads "A;3.0;true;color". Other slices leave the third field
            // empty, as in "B;2.0;;color". Without a mapped color, a line ends after the flag or
            // after the value.
            if (sliceOut != null && sliceOut.equals(label))
                xml.append(String.format("%s;%s;true%s\n", label, value, colorFor(label, false)));
            else xml.append(String.format("%s;%s%s\n", label, value, colorFor(label, true)));
        }
        return xml.toString();
    }

    /**
     * addDelim adds the empty flag field for slices that are not pulled out; the color is appended
     * in its toHTML form.
     */
    public String colorFor(String label, boolean addDelim) {
        if (sliceColors != null && sliceColors.containsKey(label))
            return (addDelim ? ";;" : ";") + sliceColors.get(label).toHTML();
        return EMPTY;
    }
}
