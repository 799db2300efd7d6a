/*
 * Adapts GaugeBuilder to an SVG dial gauge. The gauge component is created together with the
 * builder, and each setter writes into it directly. build therefore only applies value expressions
 * and returns the same gauge instance on every call.
 */
package com.obviro.web.component.builders.svgcharts;

import com.obviro.web.component.builders.gauges.GaugeBuilder;
import com.obviro.web.component.gauges.style.JSGaugeStyle;
import com.obviro.web.component.svgcharts.SVGDialGauge;
import com.google.gson.Gson;

import javax.faces.component.UIComponent;

public class SVGGaugeBuilder extends GaugeBuilder {

    SVGDialGauge gauge = new SVGDialGauge();

    @Override
    public SVGGaugeBuilder style(JSGaugeStyle style) {
        Gson gson = new Gson();
        // The style object is serialized to JSON with Gson and stored as the gauge's initial data
        // string.
        String data = gson.toJson(style);
        gauge.setInitData(data);
        return this;
    }

    @Override
    public SVGGaugeBuilder diameter(int diameter) {
        gauge.setDiameter(diameter);
        return this;
    }

    @Override
    public GaugeBuilder value(double value) {
        gauge.setValue(value);
        // Also hands the value to the parent builder and returns the parent's result. update, by
        // contrast, sets only the gauge.
        return super.value(value);
    }

    @Override
    public SVGGaugeBuilder update(double value) {
        gauge.setValue(value);
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        this.setValueExpressions(gauge);
        return (T) gauge;
    }

}
