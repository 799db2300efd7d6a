/*
 * Builds or updates a 3D line/area chart component from the settings gathered by the fluent
 * builder. The constructor fixes the chart type to LINE. initCommon stores default properties with
 * chartSet, and the public setters add or change entries in the same props map. build copies the
 * builder's fields, labels, props and click listener onto a LineAreaChart and returns it cast to
 * the caller's type. updateCommon refreshes the data binding of an existing chart.
 */
package com.obviro.web.component.builders.chart3d;

import com.obviro.web.component.chart.events.ItemSelectEvent;
import com.obviro.web.component.chart3d.ChartOptions;
import com.obviro.web.component.chart3d.LineAreaChart;
import com.obviro.web.component.chart3d.config.BaseProperty;
import com.obviro.web.component.chart3d.config.ChartLabel;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class LineArea3DBuilder extends BaseLineColumn<LineArea3DBuilder, LineAreaChart> {

	public LineArea3DBuilder(String id) {
		super(id, ChartOptions.ChartType.LINE);
	}

	@Override
	protected void initCommon() {
		chartSet(BaseProperty.GENERAL, "connect", true);
		chartSet(BaseProperty.GENERAL, "hide_bullets_count", 20);
		chartSet(BaseProperty.VALUES, "y_left", String.format("<frequency>%d</frequency>", 2), true);
		chartSet(BaseProperty.VALUES, "y_right", String.format("<frequency>%d</frequency>", 2), true);
	}

	/** If this is set to false, checkboxes in the legend will disappear. */
	public LineArea3DBuilder graphToggleEnabled(boolean enabled) {
		// Passing true writes nothing, so an earlier call with false is not undone and
		// graph_on_off stays 0.
		if (!enabled)
			return chartSet(BaseProperty.LEGEND, "graph_on_off", 0);
		return this;
	}

	/** If this is set to false, zooming will be disabled. */
	public LineArea3DBuilder zoomingEnabled(boolean enabled) {
		// As in graphToggleEnabled, true leaves any earlier zoomable value of 0 in place.
		if (!enabled)
			return chartSet(BaseProperty.INDICATOR, "zoomable", 0);
		return this;
	}

	/** Set the axis title (or another string appended to the values) */
	public LineArea3DBuilder unitY(String unit) {
		// Writes the frequency 2 entry again, here with the flag false, before the unit entry with
		// the flag true; unitY2 does the same for y_right.
		chartSet(BaseProperty.VALUES, "y_left", String.format("<frequency>%d</frequency>", 2), false);
		return chartSet(BaseProperty.VALUES, "y_left", String.format("<unit>%s</unit>", unit), true);
	}

	public LineArea3DBuilder unitY2(String unit) {
		chartSet(BaseProperty.VALUES, "y_right", String.format("<frequency>%d</frequency>", 2), false);
		return chartSet(BaseProperty.VALUES, "y_right", String.format("<unit>%s</unit>", unit), true);
	}


	@Override
	protected void updateCommon(LineAreaChart chart) {
		// Both values must be set; if either is null, the chart keeps its current x field and
		// series.
		if (xField != null && series != null) {
			chart.setXField(xField);
			chart.setSeries(series);
		}

		passthruCommon();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends UIComponent> T build() {
		LineAreaChart reference;
		// Creates a new chart only when no reference exists; otherwise the existing one is filled
		// in again with the current settings.
		if (!hasReference()) {
			reference = create(new LineAreaChart(id));
		} else {
			reference = this.<LineAreaChart>getReference();
		}
		passthruCommon();
		reference.polled = polled;
		reference.setNumbersAfterDecimal(digitsAfterDecimal);
		reference.setWidth(width);
		reference.setHeight(height);
		reference.setValue(value);
		reference.setFormatX(formatX);
		reference.setXField(xField);
		reference.setSeries(series);
		// A null wmode leaves the chart's current value untouched.
		if (wmode != null)
			reference.setWmode(wmode);

		// A null or empty label list leaves the chart's labels as they were; each label builder
		// contributes only its label object.
		if (CollectionUtils.isNotEmpty(labels)) {
			List<ChartLabel> lbls = Lists.newArrayList();
			for (ChartLabelBuilder<LineArea3DBuilder> l : labels) {
				lbls.add(l.label);
			}
			reference.setLabels(lbls);
		}

		// Every property stored through chartSet reaches the chart here, as options for the
		// builder's type.
		reference.setOptions(ChartOptions.create(type).setProps(props));

		// The listener expression string becomes a void method expression that takes an
		// ItemSelectEvent.
		if (itemClickListener != null)
			reference.setItemSelectListener(ContextUtil.voidMethodExpression(itemClickListener, ItemSelectEvent.class));

		setValueExpressions(reference);
		return (T) reference;
	}
}
