/*
 * Builds a dashboard of snap-in widgets for one entity type in a grid, placing some panels
 * directly in grid cells and the rest in a collapsible accordion. renderPanels reads the
 * registered descriptors and drops those whose permission the current user cannot execute. It then
 * picks the grid layout from the remaining count and creates each widget through createModel,
 * which records it in widgets so EL expressions of the form "id.widgets[n]" reach it. The builder
 * registers itself under its id, so rowSelected, getExpanded and getAccordionCSS can serve those
 * bindings. dispose drops the widget list and the grid.
 */
package com.obviro.netview.ui.component.rc.snapin;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.netview.ui.component.rc.core.LayoutUtils;
import com.obviro.netview.ui.component.rc.snapin.generic.NVPDetailSnapin;
import com.obviro.netview.ui.component.rc.snapin.generic.NVPDetailsTabSnapin;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.context.DisposableBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;

public class SnapInBuilder implements DisposableBean {
	
	private static Log log = LogFactory.getLog(SnapInBuilder.class);

	static final String BORDER_WRAP = "padding: 5px; margin: 5px; border: 1px solid #ddd;";
	static final String NO_BORDER_WRAP = "padding:5px; margin:5px;";
	ExpandMap singleExpands;
	GridBuilder dashboard;
	HtmlPanelGrid topRoot;
	List<ISnapinWidget> widgets;
	PanelBuilder accordionRoot;
	IDataSourceHandler<List<BeanEntity>> handler;
	BeanInfo entityType;
	String id;
	String lastEntity;
	int accordionSize;
	String calculatedCSS;
	
	public SnapInBuilder( String id, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler){
		this.id = id;
		this.handler = handler;
		this.entityType = entityType;
		
		ComponentRegistry.register( id, this );
		
		// Starts with three columns; renderPanels narrows this when fewer descriptors remain.
		dashboard = Component.grid().cols( 3 )
				.styleCSS("width:100%; table-layout:fixed;border-spacing:6px; border-style:none; border-collapse:separate;")
				.styleClass("gridTop gridDetsBorder" );
	}
	
	private void createModel( List<UIComponent> children, ISnapinWidget widget, boolean addToAccordion ){
		// The widget is added before the accessor is built, so index size-1 is its own slot in
		// widgets.
		widgets.add(widget);
		String accessor = EL.chain( id, "widgets[" + (widgets.size()-1) + "]" );
		if( addToAccordion ){
			
			if( accordionRoot == null ){
				accordionRoot = Component.panel();
				
				singleExpands = new ExpandMap();
				// The map is created with the first accordion widget, and that widget's 1-based
				// index becomes current. If the third widget is the first in the accordion, key 3
				// is set, so that panel opens expanded.
				singleExpands.put( new Long( widgets.size() ), Boolean.TRUE );
			}
			// Counts accordion panels for getAccordionCSS.
			accordionSize++;
			
			UIComponent c = widget.create( accessor, entityType, handler );
			accordionRoot.add( Component.panelCollapsible()									
										.ve( "expanded", EL.map( id + ".expanded", (widgets.size()) ), Boolean.class )
										.title( widget.getTitle() )
										.add( Component.panel().ve("style", EL.get(id, "accordionCSS"), String.class).add( c ) ) );
		}else{
			PanelBuilder wrapper = Component.panel()
											.styleClass("snapinRegPanel");
										
			// A grid panel shows the widget title through EL as a heading over a body capped at
			// 220px that scrolls.
			wrapper.add( Component.panel().add( Component.text().ve("value", "#{" + accessor +  ".title}", String.class).heading() ) );
			wrapper.add( Component.panel().styleCSS("max-height:220px; overflow-y:auto;").add(widget.create( accessor, entityType, handler )) );
			
			children.add( wrapper.build() );
		}
	}
	
	public String getAccordionCSS(){
		if( calculatedCSS == null ){
			// The height shrinks by 30px per accordion panel, so three panels give 250-90 = 160px.
			// The value is cached on first call and ignores later changes to accordionSize.
			calculatedCSS = String.format("height: %dpx;margin-top:3px;overflow-y:auto;", (250-(accordionSize *30)));
		}
		
		return calculatedCSS;
	}
	
	public UIComponent renderPanels(){
		
		// widgets is reset on each render, so EL indexes restart at 0.
		widgets = new ArrayList<ISnapinWidget>();
		List<SnapinDescriptor> definitions = Registry.getSnapinDescriptors( entityType.getEntityType() );
		
		IAuthentication auth = NVContext.getCurrent().getAuthentication();
		// With no authentication, no descriptor is filtered out.
		if( auth != null ){
			for( Iterator<SnapinDescriptor> it = definitions.iterator(); it.hasNext(); ){
				SnapinDescriptor s = it.next();
				
				// Reference Tree Hack 
				if( "mgrRefTreeSnap".equals(s.getId() )){
					s.permission("RCCore:AccessReferenceTreeSnapin");
				}
				
				if( s.isPermissionDefined() && !PermissionManager.hasPermission( auth, s.getPermission(), FunctionalPerm.Permission.EXECUTE ) ){
					
					// Removal goes through the iterator, so the filtered list drives both layout
					// and creation below.
					it.remove();
				}
			}
		}

		int totalNonDetailCount = 0;
		int nonDetailCount = 0, detailCount = 0;
		for( SnapinDescriptor sd : definitions ){
			// Counts descriptors that are neither of the two NVP detail types nor the reference
			// tree. detailCount is the rest, so the reference tree counts as a detail here.
			if ( (sd.getType() != SnapinDescriptor.ApplicationSnapin.NVP_DETAILS) && (!sd.getId().equals( "mgrRefTreeSnap" ) && (sd.getType() != SnapinDescriptor.ApplicationSnapin.NVP_DETAILS_TABS)) ){
				totalNonDetailCount++;
			}			
		}
		detailCount = (definitions.size()-totalNonDetailCount);
		
		// put 3 at the top, if <3 position normally,  anything else put in lower accordion
		if( definitions.size() == 1 ){
			dashboard.cols( 1 );
			
		}else if( definitions.size() == 2 ){
			dashboard.cols( 2 );
			LayoutUtils.setGridForLayout(dashboard, LayoutStyle.C25050, 2);
			
		}else{
			// Three or more descriptors, or none, use the three-column C3 layout.
			LayoutUtils.setGridForLayout(dashboard, LayoutStyle.C3, 3);
			
		}
		
		List<UIComponent> gridChildren = Lists.newArrayList();
		
		for( SnapinDescriptor sd : definitions ){
			try{
				if( sd.getType() == SnapinDescriptor.ApplicationSnapin.NVP_DETAILS ){
					ISnapinWidget widget = new NVPDetailSnapin(sd.getDetailsConfig());
					// Detail snapins go to the accordion only when more than three descriptors
					// remain.
					createModel( gridChildren, widget, (definitions.size() > 3)  );
				}
				else if (sd.getType() == SnapinDescriptor.ApplicationSnapin.NVP_DETAILS_TABS )
				{
					ISnapinWidget widget = new NVPDetailsTabSnapin(sd);
					createModel( gridChildren, widget, true);
				}
				else{
					ISnapinWidget widget = Factory.getNamedInstance( ISnapinWidget.class, sd.getId() );
					if( sd.getId().equals( "mgrRefTreeSnap") ){
						// The reference tree goes to the accordion when more than one detail-class
						// descriptor exists, counting itself.
						createModel( gridChildren, widget, (detailCount > 1) );
					}
					else{
						// nonDetailCount is incremented first. The added term is 1 when any detail
						// exists and 0 otherwise. With details, the third plain snapin and every
						// one after it go to the accordion (3+1>3). Without details, the third
						// stays in the grid (3+0 is not >3) and the fourth onward go to the
						// accordion.
						createModel( gridChildren, widget, ( ++nonDetailCount > 2 && nonDetailCount + ((detailCount>0)?1:detailCount) > 3  ));
					}					
				}
			} catch (Exception e) {
				// A failing snapin is logged and skipped, so the rest of the dashboard still
				// builds.
				log.error( "Error creating snapin: " + sd.getId(), e );
			}
		}
		
		if( accordionRoot != null ){
			// The accordion is added before the grid panels, so it takes the first cell.
			HtmlPanelGroup tmpRoot = (HtmlPanelGroup) accordionRoot.styleClass("snapWdgAccord").build();
			dashboard.add( tmpRoot );
		}
		
		dashboard.addAll( gridChildren );
				
		return dashboard.build();
	}
	
	
	public void rowSelected(){
		// Requires renderPanels to have run, because widgets is only created there and dispose
		// sets it back to null.
		updatePanels();
	}
	
	private void updatePanels(){
		for( ISnapinWidget widget : widgets ){			
			widget.refresh();
		}
	}
	
	public List<ISnapinWidget> getWidgets(){
		return widgets;
	}

	@Override
	public void dispose() throws Exception
	{
		if( widgets != null ){
			widgets.clear();
			widgets = null;
		}
		dashboard = null;
	}
	
	public ExpandMap getExpanded(){
		return singleExpands;
	}
	
	/**
	 * Holds a single current key: get is true only for that key, so at most one accordion panel
	 * reads as expanded. A put with false leaves the current key unchanged, and put always returns
	 * true.
	 */
	static class ExpandMap extends AbstractELMap<Long, Boolean>{
		long current;
		
		public Boolean get( Object key ){
			Long v = (Long)key;
			return v.longValue() == current;
		}
		
		public Boolean put( Long key, Boolean value ){
			if( value )
				current = key;
			
			return true;
		}		
	}
}
