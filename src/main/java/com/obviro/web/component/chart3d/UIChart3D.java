/*
 * Base for the 3D charts: a JSF component that produces two texts for Chart3DRenderer, the XML
 * settings from getXML and the data rows from getData. getXML writes fixed defaults first, then
 * the ChartOptions property groups, labels and guides, and finally subclass settings through
 * appendSettings. getData serializes the value with Gson and passes a JSON array to the subclass's
 * buildChartXML. Width, height and options are read from their fields first, then from value
 * expressions. saveState and restoreState carry options, size, formatX and the decimal digits
 * across requests.
 */
package com.obviro.web.component.chart3d;

import com.obviro.web.component.chart.CartesianChart;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.config.BaseProperty;
import com.obviro.web.component.chart3d.config.ChartLabel;
import com.obviro.web.component.domain.ConfigNode;
import com.obviro.web.component.util.LocaleUtil;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Formatter;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

import org.apache.commons.collections.CollectionUtils;

/**
 * Simple 3D chart.
 */
public abstract class UIChart3D extends CartesianChart {
    /**
     * The standard component type for this component.
     */
    public static final String COMPONENTTYPE = "com.obviro.faces.Chart3D";

    /**
     * The standard component family for this component.
     */
    public static final String COMPONENTFAMILY = "javax.faces.Chart3D";
    /**
     * A null field means the size was not set directly. getWidth and getHeight then fall back to
     * an expression, and getXML adds a redraw element.
     */
    String height, width;
    ChartOptions options;
    public boolean polled;
    /**
     * Set by each getXML call and read by getItemClick, so item links carry the id from the most
     * recent build.
     */
    private String chartId;
    protected XFormat formatX;
    int digitsAfterDecimal;
    boolean noDecimal;
    List<ChartLabel> labels;

    /**
     * Default constructor. Defaults the renderer type as Chart3DRenderer. This can be changed by calling {@link #setRendererType(String)}.
     */
    public UIChart3D() {
        super();
        setRendererType(COMPONENTTYPE);
    }

    @Override
    public String getFamily() {
        return COMPONENTFAMILY;
    }

    public void setFormatX(XFormat formatX) {
		this.formatX = formatX;
	}

	/**
     * Sets the {@link ChartOptions} for this chart.
     * @param options
     */
    public void setOptions(ChartOptions options) {
        this.options = options;
    }

    public void setLabels(List<ChartLabel> labels) {
        this.labels = labels;
    }

    /**
     * Sets the number of digits after a decimal. This defaults to 2 if not set, unless noDecimal is set to true.
     * @param digitsAfterDecimal
     */
    public void setNumbersAfterDecimal(int digitsAfterDecimal) {
        this.digitsAfterDecimal = digitsAfterDecimal;
    }

    /**
     *
     * @param noDecimal Sets no decimal. This is useful for displaying numbers like 16,023 versus 16,023.65.
     */
    public void setNoDecimal(boolean noDecimal) {
        this.noDecimal = noDecimal;
    }

    public ChartOptions getOptions() {
        if (options != null) return options;
        ValueExpression ve = getValueExpression("options");
        // Either a direct value or an "options" expression must exist, because getXML dereferences
        // the result.
        return ve != null ? (ChartOptions) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        if (width != null) return width;
        ValueExpression ve = getValueExpression("width");
        // The "100%" default applies only when neither the field nor a width expression is set.
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : "100%";
    }

    /**
     * Builds the XML chart settings from the configuration.
     */
    public String getXML() {
        return getXML(null);
    }

    public String getXML(String chartId) {
        // getXML() passes null here, so an unlinked build also clears any id stored for
        // getItemClick.
        this.chartId = chartId;
        Formatter f = new Formatter();
        f.format("<%s>", "settings");
        f.format("<data_type>%s</data_type>", "csv");
        f.format("<add_time_stamp>%s</add_time_stamp>", "true");
        f.format("<decimals_separator>%s</decimals_separator>", LocaleUtil.getDecimalSeperator());
        f.format("<thousands_separator>%s</thousands_separator>", LocaleUtil.getThousandsSeperator());
        // Examples: unset digits with noDecimal false give 2; unset digits with noDecimal true
        // give 0; digits set to 3 give 3.
        f.format("<digits_after_decimal>%d</digits_after_decimal>", digitsAfterDecimal == 0 && !noDecimal ? 2 : digitsAfterDecimal);
        f.format("<balloon><alpha>65</alpha><text_color>000000</text_color></balloon>", "");
        // This checks only the fields, so a size supplied only through an expression still adds
        // redraw.
        if (width == null || height == null) {
            f.format("<redraw>%s</redraw>", "1");
        }
        // Copying the map lets the removals below leave the options' own map untouched. getProps
        // must not return null.
        Map<ConfigNode, Map<String, Comparable<?>>> props = Maps.newHashMap(getOptions().getProps());
        // GENERAL values are written as top-level elements of settings rather than inside a node
        // element.
        if (props.containsKey(BaseProperty.GENERAL)) formatVals(props.remove(BaseProperty.GENERAL), f);
        if (CollectionUtils.isNotEmpty(labels) && labels != null) {
            StringBuilder sb = new StringBuilder();
            for (ChartLabel lb : labels) {
                sb.append(lb.toString());
            }
            f.format("<labels>%s</labels>", sb.toString());
        }
        if (props.containsKey(BaseProperty.GUIDES)) {
            // Only the "default" entry of GUIDES is used, written as the content of the guides
            // element.
            f.format("<guides>%s</guides>", props.get(BaseProperty.GUIDES).get("default"));
            props.remove(BaseProperty.GUIDES);
        }
        // The remaining groups come out in hash order, each wrapped in an element named by its
        // node.
        for (ConfigNode node : props.keySet()) {
            f.format("<%s>", node.getNode());
            formatVals(props.get(node), f);
            f.format("</%s>", node.getNode());
        }
        appendSettings(f);
        // The value is false only when there is no item select listener and the inherited value is
        // non-null; otherwise it is true.
        f.format("<js_enabled>%s</js_enabled>", getItemSelectListener() == null && value != null ? "false" : "true");
        f.format("</%s>", "settings");
        return f.toString();
    }

    private void formatVals(Map<String, Comparable<?>> vals, Formatter f) {
        for (String key : vals.keySet()) {
            // Each entry becomes <key>value</key> through String.valueOf, so a null value prints
            // as "null".
            f.format("<%s>%s</%s>", key, String.valueOf(vals.get(key)), key);
        }
    }

    /**
     * Override to provide additional settings into the xml
     * @param f
     */
    protected void appendSettings(Formatter f) {

    }

    /**
     * Gets the series data as a String, built by the chart type from the value.
     */
    public String getData() {
        // Gson turns the value into a JSON tree so that subclasses can read each row's fields by
        // property name. For example, a list of beans with day and count fields becomes an array
        // of objects with "day" and "count" members.
        JsonElement element = new Gson().toJsonTree(getValue());
        // Only a list of entities produces chart data.
        if (element.isJsonArray()) return buildChartXML(element.getAsJsonArray());
        return "";
    }

    /**
     * Builds the chart data from the value attribute.
     */
    public abstract String buildChartXML(JsonArray elements);

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        if (height != null) return height;
        ValueExpression ve = getValueExpression("height");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : "100%";
    }

    public String getItemClick(int index, int series) {
        // Example: index 2, series 0 and chart id f:c1 give "
        // link='j-Dorado.action.chart-2,0,f:c1'". Without a listener, null is returned.
        if (getItemSelectListener() != null) return String.format(" link='j-Dorado.action.chart-%d,%d,%s'", index, series, chartId);
        return null;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The slot order must match restoreState, which reads the slots back by the same indexes.
        Object values[] = new Object[6];
        values[0] = super.saveState(context);
        values[1] = options;
        values[2] = width;
        values[3] = height;
        values[4] = formatX;
        values[5] = digitsAfterDecimal;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        options = (ChartOptions) values[1];
        width = (String) values[2];
        height = (String) values[3];
        formatX = (XFormat) values[4];
        // The int was autoboxed when it was saved, so it is unboxed from Integer here.
        digitsAfterDecimal = (Integer) values[5];
    }
}
