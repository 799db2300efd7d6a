/*
 * Builds one tab of a details view. getTab creates an empty root panel and the tab, hides the tab
 * when the permission checks fail, and fills the panel at once only when asked to. Otherwise the
 * panel is filled later through focus, which builds either a custom provider's view or a grid of
 * authorized widgets; on later calls focus only reinitialises the provider's data model. The
 * provider created during the permission check is kept and reused by the layout. refreshTab
 * refreshes entity widgets, and reference tree snap-ins also call it back as their refresh
 * listener.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.netview.ui.component.rc.core.LayoutUtils;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.snapin.IDetailsTabProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.synergy.dm.equip.details.model.DetailsWidget;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class DetailsTabComponent implements TableRefreshListener {
	
	
	/**
	 * Full width with a fixed table layout. DetailsViewComponent also uses it for its outer panel.
	 */
	public static final String DEFAULT_STYLE = "width:100%; table-layout:fixed;";
	DetailsTab tab;
	BeanInfo entityType;
	BeanEntity entity;
	String cid;
	HtmlPanelGroup root;
	/**
	 * Holds the widgets that passed authorization, in grid order. The size of this list also gives
	 * the index in the next widget's accessor.
	 */
	List<Object> widgets = Lists.newArrayList();
	IDetailsTabProvider provider;
	IWebContext context;
	IMessages msg;
	static final String MSGCAT = "details.view.tab.";
	

	/**
	 * Registering under cid ties this instance to the EL paths that are built from cid further
	 * down.
	 */
	protected DetailsTabComponent(String cid, DetailsTab tab, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		ComponentRegistry.register(cid, this);
		msg = MessageFactory.loadAppBundle();
		this.cid = cid;
		this.tab = tab;
		this.entityType = entityType;
		this.entity = entity;
		this.context = context;
	}
	
	public static DetailsTabComponent create(String cid, DetailsTab tab, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		return new DetailsTabComponent(cid, tab, entityType, entity, context);
	}
	
	public UIComponent getTab(boolean renderNow) {
		// A fresh root is created on every call, so any earlier layout is dropped and hasHadFocus
		// returns false until buildLayout runs again.
		root = (HtmlPanelGroup)Component.panel().id(cid + "tbcnt").styleCSS(DEFAULT_STYLE).build();

		boolean isPermitted = isPermitted();
		if(renderNow && isPermitted)
			buildLayout();

		return Component.tab().id(cid + "tab")
				.label(msg.fetchWithDefault(MSGCAT + tab.getName(), tab.getLabel()))
				.rendered(isPermitted)
				.add(root).build();
	}

	/**
	 * The checks run in this order: a custom provider decides alone, then a named permission
	 * checker, then the widget permissions. An exception in the provider path denies the tab,
	 * while an exception in the checker falls through to the widget check.
	 */
	private boolean isPermitted() {
		if(tab.getCustomProvider() != null) {
			try {
				// The provider is kept in the field so that buildLayout reuses it instead of
				// creating a second one.
				provider = Factory.getNamedInstance(IDetailsTabProvider.class, tab.getCustomProvider());
				provider.initialize(EL.chain(cid, "provider"), entityType, entity, context);
				return provider.isAuthorizedForUser();
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
		}

		if(tab.hasPermKey()) {
			try {
				return Factory.getNamedInstance(IDetailsTabPermChecker.class, tab.getPermKey())
						.isAuthorizedForUser(tab, entityType, entity);
			} catch (Throwable e) {}
		}

		// hide the tab when every widget has a permission without execute rights
		if(tab.getWidgets() != null) {
			// Counts widgets whose permission exists but lacks execute. An empty widget list gives
			// 0 == 0, so such a tab is hidden as well.
			int count=0;
			for(DetailsWidget dw : tab.getWidgets()) {
				if(PermissionManager.hasEntityPermission(dw.getWidgetKey() )) {
					FunctionalPerm perm = PermissionManager.getEntityPermission(dw.getWidgetKey());
					if( perm!=null && !perm.hasExecute())
						count++;
				}
			}
			if(count == tab.getWidgets().size()) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
	
	private void buildLayout() {
		// The layout is already built, so only the provider's data model is reinitialised. Grid
		// widgets are left as they are and are refreshed through refreshTab.
		if(root.getChildCount() > 0) {
			if(provider != null)
				provider.initDataModel();
			return;
		}

		//custom panel
		if(tab.getCustomProvider() != null) {
			try {
				if(provider == null) {
					provider = Factory.getNamedInstance(IDetailsTabProvider.class, tab.getCustomProvider());
					provider.initialize(EL.chain(cid, "provider"), entityType, entity, context);
				}
				provider.initDataModel();
				// On failure an error label replaces the view, so the tab still renders.
				root.getChildren().add(provider.getView());
			} catch (Throwable t) {
				t.printStackTrace();
				root.getChildren().add(
						Component.panel()
						.add(Component.label()
								.value("Tab Provider could not be created: " + t.getMessage()))
								.build()
				);
			}
			return;
		}

		//build grid
		GridBuilder grid = Component.grid()
				.styleCSS("width:100%; table-layout:fixed;"
						+ "border-spacing:10px; border-style:none; border-collapse:separate;")
						.styleClass("gridTop gridDetsBorder");

		// The column count comes from the resolved layout style. A tab without widgets still gets
		// an empty grid, so hasHadFocus reports it as built.
		LayoutStyle layout = LayoutStyle.resolve(tab.getLayoutStyle());
		grid.cols(layout.getColCount());
		if(tab.getWidgets() == null) {
			root.getChildren().add(grid.build());
			return;
		}
		// Dimensions are computed from the widget count, and only their e0 part is used to set up
		// the grid.
		LayoutUtils.setGridForLayout(grid, layout,
				LayoutUtils.getLayoutDimensions(layout, tab.getWidgets().size() ).e0);

		for(DetailsWidget dw : tab.getWidgets()) {
			try {
				// The index in widgets[%d] is the number of widgets added so far, so skipped or
				// failed widgets leave no gap. For example, if the first widget is not authorized,
				// the second one gets widgets[0].
				DetailsWidgetHelper helper = DetailsWidgetHelper.create(dw, 
						EL.chain(cid, String.format("widgets[%d]", widgets.size())), 
						entityType, entity, context);
				if( helper.getWidget().isAuthorizedForUser() ) {
					widgets.add(helper.getWidget());
					grid.add(helper.getComponent());
					// The helper's CUSTOM path wraps reference tree snap-ins in
					// LegacyDetailsWrapper. This tab becomes their refresh listener, so their
					// refreshes trigger refreshTab.
					if(dw.getWidgetKey()!=null && dw.getWidgetKey().contentEquals(RefTreeSnapIn.class.getName())) {
						LegacyDetailsWrapper wrap = (LegacyDetailsWrapper)(helper.getWidget());
						RefTreeSnapIn snap = (RefTreeSnapIn)wrap.getSnapin();
						snap.setRefreshListener(this);
					}
				}

			} catch (Throwable t) {
				// A failing widget is logged and skipped, and the rest of the grid is still built.
				t.printStackTrace();
			}
		}

		root.getChildren().add(grid.build());
	}

	public void focus() {
		buildLayout();
	}

	public boolean hasHadFocus() {
		return root.getChildCount() > 0;
	}

	public List<Object> getWidgets() {
		return widgets;
	}

	public IDetailsTabProvider getProvider() {
		return provider;
	}
	
	public void refreshTab() {
		// Only EntityDetailsWidget instances are refreshed; other widgets are left untouched.
		for(Object widget : widgets) {
			if(widget instanceof EntityDetailsWidget)
				((EntityDetailsWidget)widget).refreshWidget();
		}
	}
	
	@Override
	public void refreshDataModel() { refreshTab();  }
}
