/*
 * Shows entity details under a navigation bar. getComponent shows the initial entity's view under
 * a home entry. addNavigation adds another entity to the bar and shows its view. onNavigation
 * reloads the chosen entity through the DSI service and swaps its view into the root panel. The
 * manager registers under the fixed id detviewmgr, which the EL navigation listener binding uses.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.builders.core.NavigationBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;

import java.io.Serializable;

import javax.faces.component.UIComponent;

public class DetailsViewManager implements Serializable, ICustomComponent<UIComponent> {

	private static final long serialVersionUID = 1L;
	public static final String CID = "detviewmgr";
	/**
	 * Domain used to obtain the authentication for DSI service lookups.
	 */
	long domainId;
	NavigationBarBuilder navComp;
	BeanEntity initialEntity;
	HtmlPanelGroup root;
	IDSIService service;
	int currentIdx;
	IAuthentication auth;
	
	protected DetailsViewManager(BeanEntity initialEntity, long domainId) {
		ComponentRegistry.register(CID, this);
		this.initialEntity = initialEntity;
		this.domainId = domainId;
		// Failures while getting the authentication or the service are only logged, and those
		// fields stay null.
		initFactory();
	}
	
	public static DetailsViewManager create(BeanEntity initialEntity, long domainId) {
		return new DetailsViewManager(initialEntity, domainId);
	}
	
	private void initFactory() {
		try {
			auth = AdapterFactory.getAuthProvider().getAuthentication(domainId);
			service = ServiceFactory.get(IDSIService.class, auth);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public UIComponent getComponent() {
		// A cached summary must exist for the entity's ID. If its type differs from the entity's,
		// the type is overwritten with the entity's before it is used for the home entry.
		BeanSummary summary = NVManager.getInstance().getSummary().get(initialEntity.getEntityID());
		if(!summary.getEntityType().contentEquals(initialEntity.getEntityType()))
			summary.setEntityType(initialEntity.getEntityType());
		
		//build navigation
		navComp = Component.navigation()
		.id("esngb")
		.homeLabel(summary.getName(), summary)
		.listener( EL.get(CID, "onNavigation"));
		
		//compose and return a view of the initial entity
		root = (HtmlPanelGroup)Component.panel().add(getEntityView(initialEntity)).build();
		
		return Component.panel().styleClass("detsview")
				.add(navComp)
				.add(root).build();
	}
	
	public void onNavigation(NavigationEvent e) {
		// The home entry carries the summary as its context value, and other entries carry it as
		// their selection id, matching how homeLabel and addNavigation register them.
		BeanSummary summary = (BeanSummary)(e.isHome() ? e.getHomeContextValue() : e.getSelection().getId());
		if( summary != null) {
			try {
				// A service is fetched on each navigation with the stored authentication; the
				// service field is not used here.
				IDSIService service = ServiceFactory.get(IDSIService.class, auth);
				BeanEntity be = service.getEntityByID( summary.getEntityType(), null, summary.getOid());
				// The old view is removed only after the entity loads, so a failed lookup leaves
				// the current view in place.
				root.getChildren().clear();
				root.getChildren().add(getEntityView(be));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public void addNavigation(BeanEntity newNavEntity) {
		BeanSummary summary = NVManager.getInstance().getSummary().get(newNavEntity.getEntityID());
		// navComp and root must already exist, so getComponent has to be called first.
		navComp.add(summary, EntityFunctions.SHORT_SUMMARY_NAME.apply(summary) );
		root.getChildren().clear();
		root.getChildren().add(getEntityView(newNavEntity));
	}
	
	protected UIComponent getEntityView(BeanEntity entity) {
		// Every view is created with index 0, so each one takes the accessor detsviewCntrl0 and
		// registers under it again.
		return DetailsViewComponent.create( entity, 0).getComponent();
	}
}
