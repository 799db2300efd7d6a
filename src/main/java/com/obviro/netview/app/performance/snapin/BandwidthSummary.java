/*
 * Shows a snap-in table of the top N interfaces by bandwidth utilisation percentage over the last
 * hour, for the entities the data source handler currently has selected. create builds the panel
 * once, with a combo for N and a paginated map table. refresh queries the performance service and
 * fills the table. The combo's value is bound through EL to getTopCount/setTopCount, so choosing a
 * new N triggers a refresh. create must run before getTitle or refresh, because those use msg and
 * table.
 */
package com.obviro.netview.app.performance.snapin;

import com.obviro.netview.app.performance.function.TopDataModelFunction;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.performance.APMParams;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class BandwidthSummary extends AbstractSnapinWidget {
	
	public static final String SNAP_ID ="BandwidthUtilSummarySnpId";
	
	private static final String TABLE_ID = "bwsumTbl";
	String accessor;
	BeanInfo entityType;
	IDataSourceHandler<List<BeanEntity>> handler;
	IPerformance service;
	IMessages msg;
	PanelBuilder bRoot;
	GridBuilder grid;
	MapTableBuilder table;
	/**
	 * Default N; 10 is one of the combo items, so the combo starts on a listed value.
	 */
	Integer topCount = 10;


	@Override
	public UIComponent create(String accessor, BeanInfo entityType,
			IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.entityType = entityType;
		this.handler = handler;
		msg = MessageFactory.load("localization.pm_messages");
		// The builder is retained and reused, so later calls only update accessor, entityType and
		// handler and rebuild the same tree, with bindings that keep the first accessor.
		if (bRoot != null) {
			return bRoot.build();
		}
		bRoot = Component.panel().retain()
				.sizePercent(100, 100);

		PanelBuilder panelDrp = Component
				.panel()
				.styleCSS("height:20px; margin-top:4px;")
				.add(Component.label().value("Top")
						.color(WebColor.DIGG_BLUE));

		panelDrp.add(Component
				.comboSelection("buAttrSelection")
				.addItems(5, 10, 15, 20, 25)
				.style().width(100, ValueType.PIXELS).end()
				.ve("value", EL.get(accessor, "topCount"), String.class)
				.partialSubmit(true));
		panelDrp.add(Component.label().value("Interfaces")
				.color(WebColor.DIGG_BLUE));

		// This overrides the 100x100 size set at creation, leaving 8% of the height for the combo
		// row.
		bRoot.sizePercent(100, 92);
		bRoot.add(panelDrp);

		// Sorts initially on column3, the utilisation line chart, and shows 6 rows per page.
		table = Component.table()
				.map(TABLE_ID)
				.initialSort("column3", true)
				.column("column2",
						msg.get(BandwidthSummary.SNAP_ID, "column2"),
						"iconCol2",true)
				.column("column3",
						msg.get(BandwidthSummary.SNAP_ID, "column3"),
						UserColumnFunctions.lineChart(WebColor.BLUE, 0))
				.style(SkinType.SIMPLE_CLEAN).paginated(6);
		bRoot.add(Component.panel().style().margin(Corner.TOP, 7).end()
				.add(table));
		return bRoot.build();
	}

	@Override
	public String getTitle() {
		return msg.get(SNAP_ID, "title");
	}

	@Override
	public void refresh() {
		// Clearing first means a failed or empty query leaves an empty table rather than stale
		// rows from the previous selection.
		table.dataModel(null);// clear first
		APMParams apmResults = null;
		try {
			Date end = new Date();
			// last hour
			Date start = new Date(end.getTime() - (3600 * 1000));
			// Asks for the topCount children with the highest values of the port bandwidth
			// utilisation metric, across the OIDs of the current selection.
			apmResults = getService()
					.getTopChildDataByMetricName(
							((AbstractFunction) EntityFunctions.toOid()).each(
									handler.getCurrentSelection()),
							"com.obviro.broadscope.dsi.PortPerf_BWUtilPct",
							start, end, topCount);
		} catch (Exception e) {
			// On failure apmResults stays null, so the table keeps the empty model set above.
			System.out.println("Error getting apm results");
			e.printStackTrace();
		}

		if (apmResults != null) {
			// Turns the service result into one map per row, keyed by the column ids used in the
			// table definition.
			List<Map<String, Comparable<?>>> model = TopDataModelFunction.get()
					.apply(apmResults);
			table.dataModel(model);
		}
	}

	public void setTopCount(String topCount) {
		// A non-numeric string throws NumberFormatException. An equal value, such as re-picking 10
		// while at 10, returns without querying, while 15 stores the value and refreshes.
		Integer newTopCount=Integer.valueOf(topCount);
		if (newTopCount.equals(this.topCount)) return;
		this.topCount = newTopCount;
		refresh();
	}

	public String getTopCount() {
		return topCount.toString();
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
