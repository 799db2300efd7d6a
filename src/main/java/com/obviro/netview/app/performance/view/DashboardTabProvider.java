/*
 * Supplies a dashboard details tab for an entity, choosing between a firewall dashboard and a
 * default one. initialize records the entity, its type and common type, and whether the user holds
 * the dashboard-configuration permission. initDataModel creates the matching dashboard view once,
 * and getView returns it, or a not-licensed label when the permission is missing. The firewall
 * view is built only for EquipmentManager entities whose common type is Firewall; if it yields no
 * view, getView drops it and switches to the default dashboard.
 */
package com.obviro.netview.app.performance.view;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.apm.dashboard.DetailsDashboardView;
import com.obviro.netview.ui.component.rc.apm.dashboard.DetailsFirewallDashboardView;
import com.obviro.nvcore.config.manager.snapin.IDetailsTabProvider;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.google.common.collect.Lists;

import javax.faces.component.UIComponent;

public class DashboardTabProvider implements IDetailsTabProvider
{
   private String commonType;
   private IWebContext webContext;
   HtmlPanelGroup root;
   DetailsFirewallDashboardView fwDash;
   DetailsDashboardView defaultDash;
   String entityType;
   BeanEntity entity;
   private boolean licensed;
   
   @Override
   public void initialize( String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context )
   {
      this.entityType = entityType.getEntityType( );
      this.commonType = EntityFunctions.ENTITY_TO_COMMONTYPE.apply(entity);
      this.webContext = context;
      this.entity = entity;
      // This one flag gates data loading, the view content and isAuthorizedForUser.
      licensed = PermissionManager.hasPermission( "PM:ConfigureDashboardViews", FunctionalPerm.Permission.EXECUTE );
   }
   
   @Override
   public void initDataModel( )
   {
      if( !licensed )
         return;
      
      // Both conditions are required; a Firewall entity of another type, or an EquipmentManager of
      // another common type, gets the default view.
      if( entityType.equals( "EquipmentManager" ) && "Firewall".equals( commonType ) )
      {
         // Created only on the first call, so repeated initDataModel calls keep the existing view;
         // the early return leaves defaultDash unset for firewalls.
         if( fwDash == null )
            fwDash = new DetailsFirewallDashboardView( webContext,
                  Lists.newArrayList( "Threats Dashboard", "Traffic Dashboard" ) );
         return;
      }
      else
      {
         if( defaultDash == null )
            defaultDash = new DetailsDashboardView( entityType, entity, webContext );
      }
   }
   
   @Override
   public UIComponent getView( )
   {
      if( !licensed )
      {
         return Component.panel( ).add( Component.label( ).value( "Dashboard tab not licensed" ) ).build( );
      }
      
      // fwDash is only set by the firewall branch of initDataModel, so a non-null fwDash also
      // means the entity-type condition held.
      if( commonType != null && commonType.equals( "Firewall" ) && fwDash != null )
      {
         UIComponent fwView = fwDash.getView( );
         if( fwView != null )
         {
            return fwView;
         }
         else
         {
            // fall back to the default dashboard
            fwDash = null;
            // With fwDash cleared and the default view built here, later getView calls skip the
            // firewall branch and use the default dashboard.
            defaultDash = new DetailsDashboardView( entityType, entity, webContext );
         }
      }
      
      if( defaultDash != null )
      {
         return defaultDash.getView( );
      }
      
      // Licensed but no view built yet, for example before initDataModel runs: an empty panel.
      return Component.panel( ).build( );
   }
   
   @Override
   public boolean isAuthorizedForUser( )
   {
      return licensed;
   }
}
