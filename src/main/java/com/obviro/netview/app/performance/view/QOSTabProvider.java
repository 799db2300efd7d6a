/*
 * Supplies a QOS dashboard details tab for Interface and Port entities. initialize records the
 * entity and sets the licensed flag only when the user holds the dashboard-configuration
 * permission and the monitor edit service reports QOS enabled. initDataModel then creates the QOS
 * view once for those two types, and getView returns it, a not-licensed label or an empty panel.
 * The same flag answers isAuthorizedForUser.
 */
package com.obviro.netview.app.performance.view;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.apm.qos.QOSDashboardView;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.snapin.IDetailsTabProvider;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import javax.faces.component.UIComponent;

public class QOSTabProvider implements IDetailsTabProvider
{
   static Log LOG = Logger.getLogger(QOSTabProvider.class);
   
   private IWebContext webContext;
   HtmlPanelGroup root;
   QOSDashboardView qosDash;

   
   String entityType;
   BeanEntity entity;
   private boolean licensed;
   
   @Override
   public void initialize( String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context )
   {
      this.entityType = entityType.getEntityType( );
      this.webContext = context;
      // Clearing the view means a re-initialized provider builds a fresh dashboard for the new
      // entity.
      this.qosDash = null;
      this.entity = entity;
      // Without the permission, licensed is not assigned here and keeps its current value, false
      // on a new instance.
      if( PermissionManager.hasPermission( "PM:ConfigureDashboardViews", FunctionalPerm.Permission.EXECUTE ) )
      {
         try
         {
            IMonitorEditService s = ServiceFactory.get( IMonitorEditService.class );
            licensed = s.qosEnabled( );
         }
         catch( Throwable t )
         {
            // Any Throwable from the service lookup or query leaves the tab unlicensed; the cause
            // is logged only when debug is on.
            if(LOG.isDebugEnabled())
               LOG.debug("Exception initializing QOS", t);
            licensed = false;
         }
      }
   }
   
   @Override
   public void initDataModel( )
   {
      if( !licensed )
         return;
      
      // Other entity types get no dashboard, so getView returns the empty panel.
      if( !( entityType.equals( "Interface" ) || entityType.equals( "Port" ) ) )
         return;
      
      // Built only once, so repeated initDataModel calls keep the same view.
      if( qosDash == null )
         qosDash = new QOSDashboardView( entityType, entity, webContext );
   }
   
   @Override
   public UIComponent getView( )
   {
      if( !licensed )
      {
         return Component.panel( ).add( Component.label( ).value( "QOS tab not licensed" ) ).build( );
      }
      
      if( qosDash != null )
      {
         return qosDash.getView( );
      }
      
      return Component.panel( ).build( );
   }
   
   @Override
   public boolean isAuthorizedForUser( )
   {
      return licensed;
   }
}
