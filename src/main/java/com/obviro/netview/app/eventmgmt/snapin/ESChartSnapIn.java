/*
 * Charts daily alarm counts for the selected alarm's notification type as a 3D line-area chart
 * coloured by the alarm's severity. create builds the panel group once with an empty placeholder
 * chart. refresh builds a new chart from the handler's selection and puts it in place of the
 * group's child. getResults runs ad hoc SQL that groups rows by day and keeps the seven newest
 * days, then reverses them so the x axis runs oldest to newest.
 */
package com.obviro.netview.app.eventmgmt.snapin;

import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.EntitySimpleTable;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.ifw.html.HtmlInputHidden;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class ESChartSnapIn extends AbstractSnapinWidget {

	public static final String SNAPIN_ID = "ESChartSnapIn";

	private static final String MSG_KEY = "esm.snapin.chart.totalalarms";
	
	/**
	 * Read once per instance; only the chart built in refresh applies it, not the placeholder from
	 * create.
	 */
	private boolean use24HrClock = PerformanceViewSettings.isUse24HrClock();

	BeanEntity beanEntity;

	BeanInfo entityType;

	EntitySimpleTable table;

	HtmlInputHidden dataSource;

	HtmlOutputText renderText, script;

	HtmlPanelGroup group;

	IDataSourceHandler<List<BeanEntity>> handler;

	IBaseLineColumn<?, ?> chart;

	/**
	 * Rows behind the current chart, or null when there is not exactly one selection.
	 */
	List<Map> prevList = null;

	String accessor;

	private List<Map> getResults() {
		IAdhocDB service = ServiceFactory.get(IAdhocDB.class);
		try {
			String oid = beanEntity.getValue("com.obviro.assure.alarm.Alarm_NotificationTypeOID");
			// Escape backslashes and quotes so the value stays inside the SQL literal
			if (oid != null)
				oid = oid.replace("\\", "\\\\").replace("'", "''");
			// Rows are counted per "%b %d" day; the chart reads only the datadate and total
			// columns.
			String query = "SELECT count(ow_notificationtypeoid) "
					+ " total, DATE_FORMAT(ow_openeddatetime,'%b %d, %Y %h:%i%p') date,DATE_FORMAT(ow_openeddatetime,'%b %d') datadate,ow_openeddatetime from em_alarm "
					+ "WHERE ow_notificationtypeoid='" + oid + "' group by datadate order by ow_openeddatetime desc";
			// An Alarm_State of "1" switches to the notification history table, whose receive time
			// is divided by 1000 before FROM_UNIXTIME.
			if(beanEntity.getAttributes().get("com.obviro.assure.alarm.Alarm_State").getValue().equals("1"))
			query = "SELECT count(ow_typeoid) total, DATE_FORMAT(FROM_UNIXTIME(ow_recvtime / 1000),'%b %d, %Y %h:%i%p') date,DATE_FORMAT(FROM_UNIXTIME(ow_recvtime / 1000),'%b %d') datadate,ow_recvtime from rc_notification_hist "
			+"WHERE ow_typeoid='" + oid + "' group by datadate order by ow_recvtime desc";
			
			// Because rows are ordered newest first, the limit of 7 keeps the seven latest days.
			List<Map> summaryList = service.queryWithLimit(query, 7);
			// Reversed in place so the oldest day is plotted first.
			Collections.reverse(summaryList);
			return summaryList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getTitle() {
		return MessageFactory.get("esm.snapin.chart.totalalarms", 1);
	}

	@Override
	public void refresh() {
		try {
	
			List<BeanEntity> entities = handler.getCurrentSelection();
			// A fresh chart each refresh, starting with a placeholder series.
			chart = Component.chart().lineArea3D("esChart").xField("datadate").twentyFourHour(use24HrClock).addSeries("No row selected", "total");
			
			chart.margins(15, 20, 25, 50);
			if (entities != null && entities.size() == 1) {
				beanEntity = entities.get(0);
				// The placeholder is removed before the alarm's own series is added.
				chart.clearSeries();

				WebColor color = WebColor.RED;
				// The severity value is mapped through the entity type's valid values and parsed
				// as an int; for example, a mapped "4" gives YELLOW.
				int severity = Integer.parseInt(this.entityType.getCombinedValidValues("com.obviro.assure.alarm.Alarm_Severity").get(beanEntity.getValue("com.obviro.assure.alarm.Alarm_Severity")));
				// Only 2 to 6 have their own colours; any other number gives soft green.
				switch (severity)
				{
					case 2:
						color = WebColor.MAGENTA;
						break;
					case 3:
						color = WebColor.SKY_BLUE;
						break;
					case 4:
						color = WebColor.YELLOW;
						break;
					case 5:
						color = WebColor.RSS_ORANGE;
						break;
					case 6:
						color = WebColor.RED;
						break;
					default:
						color = WebColor.SOFT_GREEN;
						break;
				}

				prevList = getResults();
				// Without an Alarm_Name attribute no series is added after clearSeries.
				if(beanEntity.hasAttribute("com.obviro.assure.alarm.Alarm_Name"))
				{
					String title = String.format("%s Totals",beanEntity.getAttributes().get("com.obviro.assure.alarm.Alarm_Name").getValue());
					chart.addSeriesWithOptions(title, "total").color(color).lineWidth(2).end().value(prevList);
				}
			} else {
				prevList = null;
				chart.addSeries("No row selected", "total");
				chart.value(null);
			}

			// The old chart is removed so the group holds only one.
			group.getChildren().clear();
			group.getChildren().add(chart.build());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public UIComponent create(final String accessor, final BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
		this.entityType = entityType;
		// The group is built only on the first call; later calls return the same group.
		if (this.group == null) {
			this.group = (HtmlPanelGroup) Component.panel().id("chrtSnap").sizePercent(99, 99).build();
			chart = Component.chart().lineArea3D("esChart").xField("datadate").addSeries("No row selected", "total");
			chart.margins(15, 20, 25, 50);
			group.getChildren().add(chart.build());
		}
		return group;
	}

	@Override
	public void setContext(IWebContext ctx) {

	}

}
