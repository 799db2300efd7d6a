/*
 * Shows a snap-in chart of CPU, memory, disk and ping-rate metrics for the equipment currently
 * selected in the data source handler. create only returns a retained fixed-height panel; refresh
 * does the work. refresh fetches the four metrics, converts them to a MetricSeries, and then
 * either refreshes the existing chart model in place or clears the panel and rebuilds it. On a
 * rebuild it adds a metric combo when the results have more than one entry. The combo is bound
 * through EL to getSelectedMetric/setSelectedMetric, and setting a metric always ends with a
 * refresh.
 */
package com.obviro.netview.app.performance.snapin;

import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.app.performance.function.PerformanceFunctions;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.APMChartBuilder;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class UtilizationSummary extends AbstractSnapinWidget {

	public static final String SNAP_ID = "UtilSummarySnpId";
	/**
	 * The same ordered list is used both for the service query and for building chart series.
	 */
	static final List<String> metricNames = Lists.newArrayList(
			BasicMetricType.CPU.id(), BasicMetricType.MEM.id(),
			BasicMetricType.DISK.id(), BasicMetricType.PING_RATE.id());
	APMChartBuilder apmView;
	BasicMetricType selectedMetric = BasicMetricType.CPU;
	BeanInfo entityType;
	IDataSourceHandler<List<BeanEntity>> handler;
	Map<String, APMResult> equipmentMetrics;
	IMessages msg;
	IPerformance service;
	PanelBuilder bRoot;
	PanelBuilder comboPanel;
	String accessor;
	int prevSelSize;
	MetricSeries metricSeries;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType,
			IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.handler = handler;
		msg = MessageFactory.load("localization.pm_messages");
		if (bRoot == null) {
			// Created once and retained; refresh clears and refills this panel instead of
			// replacing it.
			bRoot = Component.panel().styleCSS("height:240px;").retain();
		}

		return bRoot.build();
	}

	@Override
	public String getTitle() {
		return msg.get(UtilizationSummary.SNAP_ID, "title");
	}

	@Override
	public void refresh() {
		// This local hides the field of the same name, and only the local is filled here.
		Map<String, APMResult> equipmentMetrics = null;
		List<String> entityOids = ((AbstractFunction) EntityFunctions.toOid()).each(
				handler.getCurrentSelection());
		try {
			// If the OID list is null, the query is skipped and a null map is passed to
			// toChartSeries.
			if (entityOids != null) {
				equipmentMetrics = getService().getEquipmentMetricsByName(
						entityOids, metricNames);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		this.metricSeries = PerformanceFunctions.toChartSeries(metricNames)
				.apply(equipmentMetrics);

		// a single selection with an existing chart only needs its model refreshed
		if (handler.getCurrentSelection().size() == 1 && apmView != null
				&& bRoot.childCount() == 1) {
			// Requiring exactly one child in bRoot means the panel holds only the chart, with no
			// combo, so the layout can be reused.
			apmView.series(metricSeries).refreshModel(true).build();
		} else {
			// Every other case discards the old chart and combo layout and creates a fresh chart
			// builder.
			bRoot.clear();
			apmView = Component.rc().apmChart();
			PanelBuilder chartPanel = Component
					.panel().sizePercent(100, 98);

			// For example, a result map with two entries gets the combo at 8% height with the
			// chart at 92%; a single entry keeps the chart at 98% with no combo.
			if (equipmentMetrics != null && equipmentMetrics.size() > 1) {
				// The combo panel is built once and re-added after each clear, so its binding
				// keeps the accessor from the first build.
				if (comboPanel == null) {
					comboPanel = Component.panel().style()
							.height(8, ValueType.PERCENT).end();
					comboPanel
							.add(Component
									.comboSelection("attrSelectionUtilCmb")
									.addItem(BasicMetricType.CPU,
											msg.get(BasicMetricType.CPU.id()))
									.addItem(BasicMetricType.DISK,
											msg.get(BasicMetricType.DISK.id()))
									.addItem(BasicMetricType.MEM,
											msg.get(BasicMetricType.MEM.id()))
									.addItem(
											BasicMetricType.PING_RATE,
											msg.get(BasicMetricType.PING_RATE
													.id())).style().width(100,
											ValueType.PERCENT).end()
									.ve("value", EL.get(accessor,
											"selectedMetric"), String.class)
									.partialSubmit(true));
				}
				chartPanel.sizePercent(100, 92);
				
				
				bRoot.add(comboPanel);
			}
			
			bRoot.add(chartPanel.add(apmView
					.series(metricSeries)
					.entities(handler.getCurrentSelection())
					.multiMetric(selectedMetric.id())));
			bRoot.build();
		}
	}

	public void setSelectedMetric(String selMetric) {
		// An unknown name throws IllegalArgumentException before any chart update.
		selectedMetric = BasicMetricType.valueOf(selMetric);
		// With several entities selected, the existing chart is repointed at the new metric before
		// refresh runs.
		if (metricSeries != null && apmView != null
				&& handler.getCurrentSelection().size() > 1) {
			apmView.multiMetric(selectedMetric.id())
					.entities(handler.getCurrentSelection()).refreshModel(true);
		}
		refresh();
	}

	public String getSelectedMetric() {
		return selectedMetric.toString();
	}

	private IPerformance getService() {
		// The service is looked up on first use and cached for later refreshes.
		if (service == null) {
			service = ServiceFactory.get(IPerformance.class);
		}
		return service;
	}

	@Override
	public void setContext(IWebContext ctx) {

	}
}
