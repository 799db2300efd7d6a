/*
 * Renders a tooltip for a monitored equipment-state entity, coloured by its availability. init
 * takes the entity from the tooltip info and maps its available-icon attribute to one of three
 * states, which styleClass turns into a green, red or yellow style. renderBody picks a body by
 * entity type: PMMonitor entities get null, any other type gets a label/value grid of entity
 * attributes plus data fetched from the monitor service. renderTitle names the tooltip after the
 * registry's summary bean for the subject OID. init must run first, because every other method
 * reads the entity or state it sets.
 */
package com.obviro.netview.app.performance.tooltip;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.AbstractRendererTT;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.Arrays;
import java.util.Map;

import javax.faces.component.UIComponent;

public class MonitorDataTT extends AbstractRendererTT<EntityToolTipInfo>
{
   /**
    * Availability set in init; UNKNOWN covers a null entity, a missing icon attribute and any
    * unrecognised icon value.
    */
   private enum Available
   {
      AVAILABLE, NA, UNKNOWN
   };
   
   Available state;
   BeanEntity entity;
   IMessages msg;
   IMonitorService service;
   
   // OVERRIDES
   @Override
   public void init( )
   {
      entity = (BeanEntity) getTTInfo( ).getValue( );
      this.service = ServiceFactory.get( IMonitorService.class );
      this.msg = MessageFactory.load( "localization.pm_messages" );
      if( entity != null && (entity.hasValue( "PMMonitorEqState_AvailableIcon" ) ) )
      {
         String value = entity.getValue( "PMMonitorEqState_AvailableIcon" );
         // Only the exact green and red image identifiers map to AVAILABLE and NA; any other
         // string, for example a yellow one, falls through to UNKNOWN.
         if( value.equals( "com.obviro.broadscope.images.green" ) )
            state = Available.AVAILABLE;
         else if( value.equals( "com.obviro.broadscope.images.red" ) )
            state = Available.NA;
         else
            state = Available.UNKNOWN;
         
      }
      else
      {
         state = Available.UNKNOWN;
      }
   }
   
   @Override
   public UIComponent renderBody( )
   {
      // Any entity type other than PMMonitor gets the status grid.
      if( entity.getEntityType( ).equals( "PMMonitor" ) )
         return renderMonitorDataBody( );
      else
         return renderEqStatusDataBody( );
   }
   
   private UIComponent renderMonitorDataBody( )
   {
      return null;
   }
   
   private UIComponent renderEqStatusDataBody( )
   {
      // No body when the tooltip info carried no entity.
      if( entity == null )
         return null;
      
      final GridPresenter grid = GridPresenter.create( );
      // The grid gets the entity, its bean info from NVManager and three attribute names; empty
      // values are skipped, the error-message attribute is marked as an error condition and labels
      // use the 120 width.
      grid
            .add(
                  entity,
                  NVManager.getInstance( ).getBeanInfo( entity.getEntityType( ) ),
                  Arrays.asList( "PMMonitorEqState_ErrorMessage",
                        "PMMonitorEqState_EquipMgrOID", "PMMonitorEqState_AvailableIcon" ) )
            .policy( GridPresenter.Policy.SKIP_EMPTY_VALUES )
            .addErrorCondition( "PMMonitorEqState_ErrorMessage" )
            .labelWidth( GridPresenter.LabelStyle.WIDTH_120 );
      try
      {
         // Monitor data is looked up by the entity's monitor OID attribute and its entity id; if
         // the call throws, the trace is printed and the grid renders with only the entity rows.
         Map<String, String> values = service.getTargetMonitorData( entity
               .getValue( "PMMonitorEqState_MonitorOID" ), entity.getEntityID( ) );
         grid.add( values );
      }
      catch( Exception e )
      {
         e.printStackTrace( );
      }
      
      // The grid is wrapped in a panel fixed at 350 wide.
      return Component.panel( ).style( ).width( 350 ).end( ).add( grid.render( ) ).build( );
   }
   
   @Override
   public String renderTitle( )
   {
      // The subject OID attribute, not the entity's own id, keys the summary-bean lookup.
      BeanSummary bean = (BeanSummary) ( Registry.getValue(
            RegistryType.SUMMARY_BEAN,
             entity.getAttributes( ).get( "PMMonitorEqState_SubjectOID" ) .getValue( ) ) );
      // Empty title when no bean is registered or the bean has no name.
      return ( ( bean != null ) && ( bean.getName( ) != null ) ) ? bean.getName( ) : "";
   }
   
   @Override
   public String styleClass( )
   {
      switch( state )
      {
         // default shares UNKNOWN's yellow class.
         default:
         case UNKNOWN:
            return "ttStateYellow";
         case AVAILABLE:
            return "ttStateGreen";
         case NA:
            return "ttStateRed";
      }
   }
   
}
