/*
 * Shows an equipment's CPU and memory, plus disk or temperature, as horizontal LED gauges, with
 * two links that switch between the latest sample and an average over the returned samples. The
 * create method registers the instance under SNAP_ID so that the link actions resolve back to it.
 * It then sets up the performance service, and initDataModel picks the gauge set from the selected
 * entity's owner before loading current values. The getInstant and getLast30mins methods refill
 * the shared numeric fields, and the gauges read those fields through the EL-bound getters. The
 * current flag records which link is active and decides each link's style class.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.app.performance.function.MetricSeriesFunction;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLedGaugeBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Gauge values live in the cpu, memory, disk and temperature fields; both load actions overwrite
 * them, and the getters expose them to the gauge EL bindings.
 */
public class EquipmentResponseSummary extends AbstractEntitySummarySnapin {
	
	public static final String DEGREES_C = "\u00B0C"; //Degrees Celsius
	
	private static final String NETGEARUTM = "NETGEARUTM";
	
	/**
	 * DISK swaps the temperature gauge for a disk gauge; STANDARD shows temperature.
	 */
	private enum ViewType {  STANDARD, DISK };
	
	private ViewType viewType;
	
	List<String> metricNames;
	
	String accessor;
	
	BeanEntity entity;

	IPerformance perfService;

	double cpu;
	
	double memory;
	
	double disk;
	
	double temperature;
	
	static int buttonStatus=0;
	
	IDataSourceHandler<List<BeanEntity>> handler; 
	
	IMessages msg;
	
	static final String SNAP_ID = "ResponseSummarySnpId";

    /**
     * True after a latest-sample load and false after an averaged load; it selects which link
     * carries the "selected" style class.
     */
    private boolean current = true;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		// The link actions below use EL.get(SNAP_ID, ...), so this registration must happen before
		// the view is rendered.
		ComponentRegistry.register(SNAP_ID, this);
		this.accessor = accessor;
		this.handler = handler;
		// The first selected bean is used; with an empty or null selection, entity keeps its
		// previous value, which may be null.
		if(handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0){
			entity = handler.getCurrentSelection().get(0);
		}
		msg = MessageFactory.load("localization.monitor_messages");
		getService();
		// initDataModel must run before getClusterForView, because the gauge set depends on the
		// viewType it assigns.
		initDataModel();

		return Component.panel().id("eqGcDiv").add(Component.panel().
					add(Component.text().value(msg.get(SNAP_ID+".datasource"))).
					add(Component.link().id("current").action(EL.get(SNAP_ID, "getInstant")).style().padding(10).end().
							add(Component.text().value(msg.get(SNAP_ID+".current")).ve("styleClass", EL.get(accessor, "currentLinkStyleClass"), String.class)
					)).
					add(Component.text().value("|")).
					add(Component.link().id("Last30mins").action(EL.get(SNAP_ID, "getLast30mins")).style().padding(10).end().
							add(Component.text().value(msg.get(SNAP_ID+".last30")).ve("styleClass", EL.get(accessor, "last30LinkStyleClass"), String.class)
					))).
				add(getClusterForView()).build();
	}
	
	public String getCurrentLinkStyleClass() {
		return current ? "titleLink selected" : "titleLink";
	}

	public String getLast30LinkStyleClass() {
		return current ? "titleLink" : "titleLink selected";
	}
	
	@Override
	public void refresh(){
		this.initDataModel();
	}

	public void initDataModel() {
		// With no selection there is no owner, so the standard view is used.
		String owner = entity != null ? entity.getValue("RedCell.Config.EquipmentManager_Owner") : null;
		// The NETGEARUTM owner requests DISK in place of TEMPERATURE, so the metric list and the
		// gauge set change together.
		if (owner != null && owner.equals(NETGEARUTM)) {
			viewType = ViewType.DISK;
			metricNames = Lists.newArrayList(BasicMetricType.CPU.id(), BasicMetricType.MEM.id(), BasicMetricType.DISK.id());
		} else {
			viewType = ViewType.STANDARD;
			metricNames = Lists.newArrayList(BasicMetricType.CPU.id(), BasicMetricType.MEM.id(), BasicMetricType.TEMPERATURE.id());
		}
		// Loads the latest values right away, so the first render shows current data and the
		// "current" link appears selected.
		this.getInstant(null);
	}
	
	public UIComponent getClusterForView() {
		try {
			// The boolean argument picks exactly one of the disk and temperature gauges, matching
			// viewType; a failure while building is printed and null is returned.
			return Component.panel()
				    .add(getGauge("gaugeCPUId", "cpu", "%", 70, 90, 100))
				    .add(getGauge("gaugeMemoryId", "memory", "%", 70, 90, 100))
				    .add(viewType == ViewType.DISK, getGauge("gaugeDiskId", "disk", "%", 70, 90, 100))
				    .add(viewType == ViewType.STANDARD, getGauge("gaugeTempId", "temperature", DEGREES_C, 70, 85, 120))
				    .build();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String getTitle() {
    	return msg.get(SNAP_ID+".title");
    }
    
    public double getCpu() {
		return MetricSeriesFunction.formatDouble(cpu);
	}

    public double getMemory() {
		return MetricSeriesFunction.formatDouble(memory);
	}

    public double getDisk() {
		return MetricSeriesFunction.formatDouble(disk);
	}
    
    public double getTemperature(){
    	return MetricSeriesFunction.formatDouble(temperature);
    }

	public void setCpu(double cpu) {
		this.cpu = cpu;
	}

	public void setMemory(double memory) {
		this.memory = memory;
	}
	
	@Override
	public int getTitleMessageNumber() {
		return 0;
	}
	
	@Override
	public String getEntityType() {
		return "EquipmentManager";
	}
	
	@Override
	public boolean isWidgetBorderHidden() {
		return true;
	}
	
	@Override
	public boolean isAuthorizedForUser(){
	  return PermissionManager.hasPermission("PM:ConfigureDashboardViews",FunctionalPerm.Permission.EXECUTE);
	}
	
///////////////////////LED Gauge/////////////////////
	 
	 private SVGLedGaugeBuilder getGauge(String id, String attr, String units, int high, int medium, int maxRange) {
		 	return Component.ledgauge(id).horizontal()
			   .height(100)
			   .maxRange(maxRange)
			   .unit(units)
			   .title(msg.get(SNAP_ID+"."+id))
			   .addThreshold(0, high, WebColor.LIME_GREEN)
			   .addThreshold(high, medium, WebColor.YELLOW)
			   .addThreshold(medium, maxRange, WebColor.CONSOLE_RED)
			   .ve("value", getAttributeEL(accessor, attr), Double.class);
	}

	/**
	 * This method returns the instance of performance service after it was created from the
	 *  service factory.
	 * 
	 * @return - the service
	 */
	private IPerformance getService() {
		// The service is cached only after it has been built; a permission denial returns null
		// without caching, so the check runs again on each call.
		if (perfService == null) {
			IAuthentication auth = NVContext.getCurrent().getAuthentication();
			// An authenticated user without the PM:KeyMetrics execute permission gets no service,
			// and callers then return early and leave the gauge values as they were.
			if (auth != null && !PermissionManager.hasPermission(auth, "PM:KeyMetrics", FunctionalPerm.Permission.EXECUTE)) {
				return null;
			}
			if (context == null || context.getDomainId() == null) {
				perfService = ServiceFactory.get(IPerformance.class);
			} else {
				// With a domain in the context, the service is obtained with that domain's
				// authentication, not the session's.
				auth = AdapterFactory.getAuthProvider().getAuthentication(context.getDomainId().longValue());
				perfService = ServiceFactory.get(IPerformance.class, auth);
			}
		}
		return perfService;
	}
	
	/**
	 * This method will retrieve current performance metrics of a specific Equipment
	 * 
	 * @param event
	 */
	public void getInstant(ActionEvent event){
		if (getService() == null)
			return;
		try {
			if(handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0){
				entity = handler.getCurrentSelection().get(0);
			}
			if(entity != null){
				// All four values are zeroed first, so a metric that is absent from the result, or
				// has no points, shows 0.
				cpu = 0;
				memory = 0;
				disk = 0;
				temperature = 0;
				Map<String, APMResult> equipmentMetrics = getService().getEquipmentMetricsByName(Arrays.asList(entity.getEntityID()), metricNames);
				Map<String, List<APMDataPoint>> data = equipmentMetrics.get(entity.getEntityID()).getDataMap();
				//TODO - check all results to be not null
				if(data.containsKey(BasicMetricType.CPU.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.CPU.id());
					if (points.size() > 0) {
						// The newest point is the last one in the list; for points [40, 55, 62],
						// cpu becomes 62.
						cpu = points.get(points.size() - 1).getValue();
					}
				}
				if(data.containsKey(BasicMetricType.MEM.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.MEM.id());
					if (points.size() > 0) {
						memory = points.get(points.size() - 1).getValue();
					}
				}
				if(data.containsKey(BasicMetricType.DISK.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.DISK.id());
					if (points.size() > 0) {
						disk = points.get(points.size() - 1).getValue();
					}
				}
				if(data.containsKey(BasicMetricType.TEMPERATURE.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.TEMPERATURE.id());
					if (points.size() > 0) {
						temperature = points.get(points.size() - 1).getValue();
					}
				}
				// Marks the "current" link as selected; this is reached only when an entity was
				// present and the query did not throw.
				setCurrent(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Issues the same query as getInstant, but reduces each metric's points to their mean and not
	 * to the last point.
	 */
	public void getLast30mins(ActionEvent event){
		if (getService() == null)
			return;
		try {
			if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() > 0) {
				entity = handler.getCurrentSelection().get(0);
			}
			if (entity != null) {
				cpu = 0;
				memory = 0;
				Map<String, APMResult> equipmentMetrics = getService().getEquipmentMetricsByName(Arrays.asList(entity.getEntityID()), metricNames);
				Map<String, List<APMDataPoint>> data = equipmentMetrics.get(entity.getEntityID()).getDataMap();
				//TODO - check all results to be not null
				if(data.containsKey(BasicMetricType.CPU.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.CPU.id());
					if (points.size() > 0) {
						cpu = calculateAverage(points);
					}
				}
				if(data.containsKey(BasicMetricType.MEM.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.MEM.id());
					if (points.size() > 0) {
						memory = calculateAverage(points);
					}
				}
				if(data.containsKey(BasicMetricType.DISK.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.DISK.id());
					if (points.size() > 0) {
						disk = calculateAverage(points);
					}
				}
				if(data.containsKey(BasicMetricType.TEMPERATURE.id())){
					List<APMDataPoint> points = data.get(BasicMetricType.TEMPERATURE.id());
					if (points.size() > 0) {
						temperature = calculateAverage(points);
					}
				}
				// Marks the averaged link as selected for the style-class getters.
				setCurrent(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Takes the arithmetic mean of the point values; for values 10, 20 and 60, the sum is 90 and
	 * the result is 90 / 3 = 30. An empty list returns 0.0.
	 */
	private double calculateAverage(List<APMDataPoint> points){
		Double sum = 0.0;
	    if(!points.isEmpty()) {
	      for (APMDataPoint mark : points) {
	          sum += mark.getValue();
	      }
	      return sum / points.size();
	    }
	    return sum;
	}

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
