/*
 * Shows a popup with a date/time selector above a history chart of one metric for one entity, and
 * reloads the chart when an action arrives. The constructor registers the instance under a fixed
 * id, looks up the performance service, summary bean and messages, and sets up the date/time panel
 * with a default range and this object as its controller. initDataModel fetches results for the
 * panel's current start and end and converts them into a series. getComponent builds the panel and
 * keeps the chart builder. invokeAction reruns initDataModel and pushes the new series and x-axis
 * format into that chart, so getComponent must have run first to set the chart field.
 */
package com.obviro.netview.app.performance.view;

import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.app.performance.function.PerformanceFunctions;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.APMChartBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.apm.chart.APMChartView;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboardDateTimePanel;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardUtils;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class PerformanceHistory implements IAsyncComponent<UIComponent>, IPopupContext, IActionController<String>
{
   /**
    * The instance is registered under this id, and the date/time panel's id is chained from it.
    */
   private static final String CID = "pmhistpucntrl";
   String metricName;
   BeanEntity entity;
   IPerformance service;
   IMessages msg;
   MetricSeries series;
   BeanSummary summary;
   IPopupPanel<?, ?> popup;
   APMDashboardDateTimePanel dateTime;
   APMChartBuilder chart;
   
   public PerformanceHistory( BeanEntity entity, String metricName )
   {
      this.metricName = metricName;
      this.entity = entity;
      // Run from the constructor so the date/time panel exists before getComponent or
      // initDataModel read it.
      init( );
   }
   
   private void init( )
   {
      ComponentRegistry.register( CID, this );
      this.service = ServiceFactory.get( IPerformance.class );
      // summary may be null if no bean is registered for the entity; getComponent then titles the
      // popup with the entity id.
      this.summary = (BeanSummary) Registry.getValue( RegistryType.SUMMARY_BEAN, entity.getEntityID( ) );
      this.msg = MessageFactory.loadByType( "PMDashboardView" );
      // This object is passed in as the panel's controller.
      this.dateTime = new APMDashboardDateTimePanel( EL.chain( CID, "dateTimePanel" ), this );
      // Starts from a default range; initDataModel later reads the range back from the panel, not
      // from here.
      this.dateTime.initDateRange( new APMDateRange( ) );
   }
   
   @Override
   public UIComponent getComponent( )
   {
      final PanelBuilder chartPanel = Component.panel( ).size( 700, 500 );
      // The title is set only after setPopupReference has supplied the popup; otherwise this step
      // is skipped.
      if( popup != null )
         popup.setTitle( "Performance History [ "
               + ( summary != null ? summary.getName( ) : String.valueOf( entity.getEntityID( ) ) ) + " ]" );
      
      chartPanel.add( Component.panel( ).hoverHighlightStyle( ).background( WebColor.LIGHT_GRAY )
            .border( Border.SOLID.color( WebColor.BLACK ) ).style( ).margin( Corner.BOTTOM, 5 ).end( )
            .add( dateTime.getComponent( ) ) );
      
      // Unit label is message 101 for the metric name; series is whatever initDataModel last
      // produced. The builder is kept so invokeAction can reach its view.
      chart = Component.rc( ).apmChart( ).id( "pmhistId" ).unitLabels( msg.get( metricName, 101 ), "" )
            .entity( entity.getEntityID( ) ).series( series ).transparent( true ).graphToggleDisabled( true )
            .height( 475 ).metrics( metricName );
      
      // Chart area 475 high inside the 700 by 500 panel, leaving room for the date/time row above
      // it.
      chartPanel.add( Component.panel( ).add( chart ).style( ).size( 700, 475 ).end( ) );
      return chartPanel.build( );
   }
   
   public APMDashboardDateTimePanel getDateTimePanel( )
   {
      return dateTime;
   }
   
   @Override
   public String getLoadingText( )
   {
      return "Loading...";
   }
   
   @Override
   public void initDataModel( )
   {
      List<String> metricNames = Lists.newArrayList( metricName );
      APMDateRange r = dateTime.getDateRange( );
      
      // Queries one entity OID and one metric, bounded by the panel's selected start and end.
      Map<String, APMResult> equipmentMetrics = service.getEquipmentMetricsForPeriod(
            Lists.newArrayList( EntityFunctions.toOid( ).apply(entity) ), metricNames, r.getStart( ),
            r.getEnd( ) );
      
      series = PerformanceFunctions.toChartSeries( metricNames ).apply( equipmentMetrics );
   }
   
   @Override
   public void setPopupReference( IPopupPanel<?, ?> popup )
   {
      this.popup = popup;
   }
   
   @Override
   public void invokeAction( ACTION action, String model )
   {
      initDataModel( );
      // Reuses the chart built in getComponent and updates its view in place instead of rebuilding
      // the popup.
      APMChartView chartView = (APMChartView) chart.container( );
      chartView.setSeries( series );
      // The x-axis format is derived from the range's start and end, so a new range also changes
      // the axis labels.
      chartView.setXFormat(
            DashboardUtils.getXFormat( dateTime.getDateRange( ).getStart( ), dateTime.getDateRange( ).getEnd( ) ) );
      chartView.refreshModel( true );
      
   }
   
   @Override
   public String validateAction( ACTION action, String model )
   {
      // Returns null for every action, so no action is refused.
      return null;
   }
   
}
