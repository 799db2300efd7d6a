/*
 * Builds the tabbed details view for one entity. create looks up the services, resolves the
 * entity's type, context and view definition, and falls back to a generic view when none is found;
 * getComponent builds the tab set once. Only the tab named by the request's "tab" entry, or else
 * the first tab, is laid out at once. Other tabs are built on first selection through an async
 * round trip, during which a loading spinner shows and the tab set is disabled. Tab components are
 * kept in tabModel in the same order as the view's tabs.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.LinkedEntityTooltipComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.synergy.dm.equip.details.IDetailsViewService;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.synergy.dm.equip.details.model.DetailsView;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import release.Development;

public class DetailsViewComponent implements ICustomComponent<UIComponent>
, IAsyncView<Integer>
{
	
	protected BeanInfo entityType;
	protected BeanEntity entity;
	
	//services
	protected IDetailsViewService dvs;
	protected IContextService cts;
	
	//model object
	protected DetailsView view;
	
	//client identity
	protected String accessor;
	
	//view
	HtmlPanelGroup root;
	IWebContext context;
	List<DetailsTabComponent> tabModel;
	/**
	 * Index of the selected tab. tabClickAction compares each change against it so that
	 * reselecting a tab is ignored.
	 */
	int currentTab;
	/**
	 * True from the async tab load request until renderView runs. It is bound through EL to
	 * disable the tab set and show the spinner.
	 */
	boolean isLoading;
	
	DetailsViewComponent(int idx) {
		// The accessor includes idx, so idx 0 gives detsviewCntrl0, and views with different
		// indexes register under different names.
		accessor = "detsviewCntrl" + idx;
		ComponentRegistry.register(accessor, this);
	}
	
	public static DetailsViewComponent create(BeanEntity entity, int idx) {
		DetailsViewComponent dv = new DetailsViewComponent(idx);
		
		// initFactories must run before initialize, which uses cts.
		dv.initFactories();
		dv.initialize(entity);
		
		return dv;
	}
	
	protected void initFactories() {
		dvs = Factory.getInstance(IDetailsViewService.class);
		cts = ServiceFactory.get(IContextService.class);
	}
			
	protected void  initialize(BeanEntity entity) {
		entityType = NVManager.getInstance().getBeanInfo(entity.getEntityType());
		this.entity = entity;
		// The context is keyed by entity type, entity ID and the current portlet, and the current
		// instance id is set as its domain.
		context = cts.createContext(entity.getEntityType(), entity.getEntityID(), String.valueOf(NVContext.getCurrent().getPortletId()));
		context.setDomainId(NVContext.getCurrent().getInstanceId());
		
		// ct narrows the view lookup for equipment managers, equipment and cards. For other types
		// it stays null. An equipment manager that references SLM-ComputerSystem uses that value;
		// otherwise its common type is used.
		String ct = null;
		if("EquipmentManager".equals(entity.getEntityType())) {
			String temp = entity.getValue("RedCell.Config.EquipmentManager_ReferenceEntityType");
			if(temp != null && temp.contentEquals("SLM-ComputerSystem")) {
				ct = "SLM-ComputerSystem";
			}
			else {
				ct = entity.getValue("RedCell.Config.EquipmentManager_CommonType");
			}
		}
		
		if(entity.getEntityType().contentEquals("Equipment")) {
			ct = entity.getValue("RedCell.Config.Equipment_ReferenceEntityType");
		}
		
		if(entity.getEntityType().contentEquals("Card")) {
			ct = entity.getValue("RedCell.Config.Card_ReferenceEntityType");
		}
		
		// Sets the context for the current request before the view lookup runs.
		ContextUtil.setRequestContext(context);
		view = dvs.find(entity.getEntityType(), ct);
		//if no view is defined, fall back to a generic view
		try {
			// If creating the generic view fails, the error is only logged and view stays null.
			if(view == null) view = LegacyDetailsHelper.createGenericView(entity);
		} catch (Throwable t) { t.printStackTrace(); }
	}
	
	@Override
	public UIComponent getComponent() {
		// The tree is built once, and later calls return the same root.
		if(root == null) {
			LinkedEntityTooltipComponent lic = LinkedEntityTooltipComponent.create();
			
			tabModel = Lists.newArrayList();
			TabSetBuilder tabs = Component.tabset()
					.styleClass("detailsTabs")
					.immediate(true)
					.ve("disabled", EL.get(accessor, "loading"), Boolean.class)
					.tabChangeListener( EL.get(accessor, "tabClickAction"))
					.addDropinComponent( Component.panel()
					.ve("rendered", EL.get(accessor, "loading"), Boolean.class)
					.add(Component.image().spinningImage().styleClass("toolbarimg") )
					.add(Component.text().value("Loading").styleClass("toolbarimg"))
					.build()
					);
			
			//find the tab to show
			int idx = 0;
			// The request map's "tab" value picks the tab to open by name. With no value or no
			// match, the first tab (index 0) is used. If several tabs share the name, the last
			// match wins because the loop does not stop.
			String tabId = (String)FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get("tab");
			int foundIdx = 0;
			if(tabId != null) {
				for(DetailsTab t : view.getTabs()) {
					if(tabId.equals(t.getName()))
						foundIdx = idx;
					idx++;
				}
			}
			idx = 0;
			for(DetailsTab t : view.getTabs()) {
				DetailsTabComponent tc = DetailsTabComponent.create("dtvtab" + idx, t, entityType, entity, context);
				tabModel.add(tc);
				// Only the chosen tab is laid out now. The others get empty panels, which
				// tabClickAction fills later.
				tabs.add(tc.getTab(idx == foundIdx));
				idx++;
			}
			
			currentTab = foundIdx;
			if(tabId != null && foundIdx > 0) 
				tabs.selected(foundIdx);

			root = (HtmlPanelGroup)Component.panel().styleCSS(DetailsTabComponent.DEFAULT_STYLE)
					.add(lic.getComponent())
					.add(tabs)
					.add(buildDevLabel())
					.build();
		}
		return root;
	}
	
	public UIComponent buildDevLabel() {
		// Returns null unless development mode is on and the view is the generic one.
		if(Development.isEnabled && LegacyDetailsHelper.isViewGeneric(view)) {
			return Component.panel().styleClass("devbubble")
					.add(Component.text()
							.value("DEVELOPERS: This is a Non-Seeded/Generic View for Entity Type: " + entityType.getEntityType())
					).build();
		}
		return null;
	}
	
	public void tabClickAction(TabChangeEvent e) {
		// A tab that has already been built is refreshed at once. A tab that has not is loaded
		// asynchronously and filled in renderView.
		if(currentTab != e.getNewTabIndex()) {
			this.currentTab = e.getNewTabIndex();
			if(tabModel.get(e.getNewTabIndex()).hasHadFocus()) {
				tabModel.get(e.getNewTabIndex()).focus();
				tabModel.get(e.getNewTabIndex()).refreshTab();
			}
			else {
				// Setting the loading flag disables the tab set and shows the spinner until
				// renderView clears it.
				NVThreadService.asyncSubmit(this, e.getNewTabIndex());
				isLoading = true;
			}
		}
	}
	
	public boolean isLoading() {return isLoading;}
	
	@Override
	public void onAsyncExecute(Integer idx) {
		// Only waits half a second; the tab itself is built in renderView.
		try { Thread.sleep(500); } catch(InterruptedException e) {}
	}

	@Override
	public void renderView(Integer idx) {
		// The flag is cleared before building, so the spinner goes away even when focus throws.
		isLoading = false;
		
		try {
			tabModel.get(idx).focus();
		} catch (Throwable t) { t.printStackTrace(); }
	}
}
