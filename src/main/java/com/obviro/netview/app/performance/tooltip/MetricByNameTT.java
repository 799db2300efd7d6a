/*
 * Renders a small tooltip chart of one metric for one entity. init copies the entity OID and
 * metric name from the tooltip info and looks up the performance service and the message bundle.
 * renderBody then fetches results for that single entity and metric, converts them into a chart
 * series and places an APM chart in a 255 by 140 panel. init must run before renderBody, since
 * renderBody reads the service and fields that init sets.
 */
package com.obviro.netview.app.performance.tooltip;

import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.app.performance.function.PerformanceFunctions;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.apm.IAPMDefs;
import com.obviro.netview.ui.component.tooltip.AbstractRendererTT;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class MetricByNameTT extends AbstractRendererTT<APMToolTipInfo> implements IAPMDefs
{
   private static final String CHART_ID = "metricByNameTTChrt";
   IMessages msg;
   IPerformance service;
   String entityOID;
   String metricName;
   
   public MetricByNameTT( )
   {
   }
   

   
   // OVERRIDES
   @Override
   public void init()
   {
      this.entityOID = getTTInfo().getEntityOID();
      this.metricName = getTTInfo().getMetricName();
      service = ServiceFactory.get( IPerformance.class );
      msg = MessageFactory.load( "localization.pm_messages" );
   }
   
   @Override
   public UIComponent renderBody( )
   {
      final PanelBuilder chartPanel = Component.panel().size(255, 140);
      // Single-element lists, because the service call and the series converter both work on lists
      // of entities and metrics.
      List<String> metricNames = Arrays.asList(metricName);
      List<String> entities = Arrays.asList(entityOID);
      Map<String, APMResult> equipmentMetrics = service.getEquipmentMetricsByName(entities, metricNames);
      // The converter is built for the same metric list that was queried, so the series holds just
      // this one metric.
      MetricSeries series = PerformanceFunctions.toChartSeries(metricNames).apply(equipmentMetrics);
     
      // The chart height matches the panel's 140, with about four y-axis steps, axis titles hidden
      // and zooming and graph toggling off, to fit the small tooltip.
      return chartPanel
         .add(Component.rc().apmChart().id(CHART_ID).entity(entityOID).series(series)
              .transparent(true).yApproxCount(4).zoomingDisabled(true).graphToggleDisabled(true)
              .height(140).hideAxisTitles().metrics(metricName)).build();
   }
   
   @Override
   public String renderTitle( )
   {
      // No title text is returned for this tooltip.
      return null;
   }
   
   @Override
   public String styleClass( )
   {
      return "ttStateBlank";
   }
   
  
}
