/*
 * Shows a monitor summary portlet: a 3D pie chart of monitor counts by state, placed above the
 * view of a PortletManager. initialize must run first, because it sets the service, bean info,
 * message bundle and manager that initDataModel, getView and the tooltip all use. The chart reads
 * its slices through EL from getMonitorCount, which maps four keys of the service's summary map to
 * labelled MonitorCounts rows. refreshDataModel, which is reached through the TableRefreshListener
 * registration, reloads only that count map.
 */
package com.obviro.netview.app.monitor.portlet;

import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVPortletDispatcher;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class MonitorSummaryPortlet 
	implements IPortletView, ITTDataSource<EntityToolTipInfo>, IContextChangeListener, TableRefreshListener {
	
	/**
	 * EL base name under which the chart binds its value to this bean's monitorCount property.
	 */
	String accessor;
	/**
	 * Summary counts keyed by state code; initDataModel and refreshDataModel fill it, and
	 * getMonitorCount reads it.
	 */
	Map<String,Integer> chartModel;
	PortletManager pm;
	BeanInfo entityInfo;
	IMonitorService service;
	IMessages msg;
	private Preferences prefs;
	private Boolean isTutorial;

	@Override
	public void initialize(String accessor) throws Exception {
		this.accessor = accessor;
		service = ServiceFactory.get(IMonitorService.class);
		entityInfo = NVManager.getInstance().getBeanInfo("PMMonitor");
		
		prefs = Preferences.getInstance();
		// Boolean.valueOf gives true only for "true" in any letter case, so a null or any other
		// value selects the plain PortletManager.
		String temp = prefs.getValue("isTutorial", null);
		isTutorial = Boolean.valueOf(temp);	

		pm = isTutorial ? new MonitorPortletManager("PMMonitor", this) : new PortletManager("PMMonitor", this);
		pm.initialize(accessor);
		// Registers this portlet with the manager as its TableRefreshListener, whose
		// refreshDataModel reloads the chart counts.
		pm.registerRefreshListener(this);
		Component.chart().loadResources();
		msg = MessageFactory.load("localization.monitor_messages");
	}
	
	@Override
	public void initDataModel() {
		// getMonitorCount dereferences chartModel, so the chart must not be rendered before this
		// has run.
		chartModel = getMonitorCountData();
		pm.initDataModel();
	}	
	
	@Override
	public void onContextChange(IWebContext context) {
		// Rebinds only the monitor service to the new context, so later count queries use it; the
		// manager is not changed here.
		service = ServiceFactory.updateContext(service, context);
	}
	
	@Override
	public UIComponent getView() {		
		// If the PMMonitor bean info or its entity type is missing, the product-not-found error
		// view replaces both the chart and the table.
		if (entityInfo != null && entityInfo.getEntityType() != null ) {
			PanelBuilder root = Component.panel().sizePercent(100, 100);
			// The chart panel is placed above the manager's view.
			root.add(buildChart());
			root.add(pm.getView());
			return root.build();
		} else {
			return NVPortletDispatcher.getProductNotFoundError();
		}
	}
	
	protected UIComponent buildChart() {
		// Each slice takes its label from countDesc and its value from count on the list bound
		// through EL to the accessor's monitorCount property, which is the list getMonitorCount
		// returns; four colors are supplied, one for each of that list's entries.
		return Component.panel().id("myMtrChrt").style().textAlign(TextAlign.CENTER).end()
			.add(Component.chart().pie3D("mtrCountsCht")
				.categoryField("countDesc").formatString("#label : #yvalue (#percentage)")
				.label().textBold(msg.get("monitor.summary.portlet.title")).alignCenter()
				.end().title(msg.get("monitor.summary.portlet.title")
				+ "#title_only").dataField("count").labelStyle().formatDataLabel("#label: #percentage").end()
				.balloonStyle(WebColor.BLACK, WebColor.WHITE).height(200)
				.alpha(80).radius(20).animation(false).ve("value", EL.get(accessor, "monitorCount"),
				List.class	).colors(WebColor.SKY_BLUE, WebColor.RED, WebColor.RSS_ORANGE, WebColor.GREEN))
			.build();
	}
	
	public Map<String, Integer> getMonitorCountData() {
		// A null service result becomes an empty map, so getMonitorCount then yields four entries
		// with null counts instead of throwing.
		Map<String, Integer> results = service.getPortletSummaryData();
		if (results == null) {
			results = Maps.newHashMap();
		}
		return results;
	}
	
	@Override
	public boolean supportsMultiDomain() {
		return false;
	}
	
	/**
	 * Always returns four entries in a fixed order, and a key missing from chartModel gives a null
	 * count. For example, a map of notAvail=3 and Avail=10 yields counts null, 3, null and 10.
	 */
	public List<MonitorCounts> getMonitorCount() {
		List<MonitorCounts> mc = Lists.newArrayList();
		mc.add(new MonitorCounts("Not Applicable", chartModel.get("notAppli")));
		mc.add(new MonitorCounts("Not Available", chartModel.get("notAvail")));
		mc.add(new MonitorCounts("No Data", chartModel.get("noData")));
		mc.add(new MonitorCounts("Available", chartModel.get("Avail")));
		return mc;
	}
	
	/**
	 * Row bean for the chart, which reads it through the countDesc and count getters.
	 */
	protected class MonitorCounts {
		String countDesc;
		Integer count;
		public MonitorCounts(String countDesc, Integer count){
			this.countDesc=countDesc;
			this.count=count;
		}
		public String getCountDesc() {
			return this.countDesc;	
		}
		public Integer getCount() {
			return this.count;	
		}
	}
	
	@Override
	public EntityToolTipInfo getToolTipValue( String componentId, Object contextValue) {
		CellContext context = CellContext.parseContext(contextValue);
		// The cell's row index selects an entry of the manager's current data model, so it must
		// fall within that model's size.
		return new EntityToolTipInfo(entityInfo, pm.getDataModel().get(context.getRow()), null,
				EntityToolTipInfo.HeaderStyle.NONE);
		
	}
	@Override
	public PreferenceHook getPreferences() {
		return null;
	}
	
	@Override
	public void refreshDataModel() {
		// Only the chart counts are reloaded here; the manager's table model is left to the
		// manager.
		chartModel = getMonitorCountData();
	}
	
	@Override
	public boolean isAsyncPreferred() {
		return true;
	}
}
