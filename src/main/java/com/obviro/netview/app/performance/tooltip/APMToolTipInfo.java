/*
 * Holds an entity OID and a metric name for a tooltip and hands out a MetricByNameTT renderer
 * initialized with this object, so the values set here decide which metric chart the tooltip
 * draws.
 */
package com.obviro.netview.app.performance.tooltip;

import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.component.tooltip.IToolTipRenderer;

import java.io.Serializable;

public class APMToolTipInfo implements Serializable, IToolTipInfo
{
   private static final long                     serialVersionUID = 5828307416239038493L;
   private IToolTipRenderer<APMToolTipInfo> renderer;
   private String                                metricName;
   private String                                entityOID;
   
   public APMToolTipInfo( String entityOID, String metricName )
   {
      this.metricName = metricName;
      this.entityOID = entityOID;
   }
   
   @Override
   public IToolTipRenderer<?> getRenderer()
   {
      // Each call builds a new renderer and overwrites the field, so a renderer returned earlier
      // is never reused.
      renderer = new MetricByNameTT( );
      renderer.initialize( this );
      return renderer;
   }
   
   public String getMetricName( )
   {
      return metricName;
   }
   
   public void setMetricName( String metricName )
   {
      this.metricName = metricName;
   }
   
   public String getEntityOID( )
   {
      return entityOID;
   }
   
   public void setEntityOID( String entityOID )
   {
      this.entityOID = entityOID;
   }
}
