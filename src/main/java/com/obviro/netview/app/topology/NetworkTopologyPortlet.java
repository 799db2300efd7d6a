/*
 * Builds a topology page once per instance, wrapping a TopologyView and a popup host in a form,
 * and routes clicks on the view back to actionEvent through an EL expression bound to the CID
 * registration. A click either saves the current view id as the user's default in Preferences, or
 * looks up the clicked entity, keeps it as the selection and shows its action menu in a popup.
 * When the hierarchical view or map context portlet is on the same page, the instance also
 * registers for context changes, and onContextChange then moves the view to the new entity.
 * initialize must run before getView, since getView resolves actions through the CID registration
 * and uses the loaded messages.
 */
package com.obviro.netview.app.topology;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.app.core.menu.MenuModelHolder;
import com.obviro.netview.app.core.menu.MenuSelectionComponent;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.PortalService;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.topology.TopologyView;
import com.obviro.web.component.topology.events.TopologyActionEvent;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class NetworkTopologyPortlet implements IPortletView, IDataSourceHandler<List<BeanEntity>>, IContextChangeListener {

	public static final String VIEW_KEY = "NetworkTopology";

	/**
	 * Preference key for the view id that actionEvent stores when the user asks to keep a view as
	 * default.
	 */
	protected static final String DEFAULT_VIEW_ID = "VIEW_ID";

	/**
	 * Key under which initialize registers this instance in ComponentRegistry; the EL expression
	 * built in getView resolves actionEvent through the same key, so both must stay equal.
	 */
	protected static final String CID = "ntportlet";

	protected UIComponent root;

	protected IDSIService dsi;

	protected MenuManager<List<BeanEntity>> menuManager;

	protected GenericPopupController<List<BeanEntity>> pc;

	protected BeanEntity selection;

	protected IMessages msg;

	/**
	 * Stays null in this class until getView fills it; if a subclass sets it earlier, getView
	 * keeps that value and skips resetting the domain.
	 */
	protected Long domainId;

	boolean isListener;

	TopologyView view;

	@Override
	public void initialize(String accessor) throws Exception {
		ComponentRegistry.register(CID, this);
		dsi = ServiceFactory.get(IDSIService.class);
		msg = MessageFactory.load("localization.topology_messages");
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public UIComponent getView() {
		// Builds the component tree only once; later calls return the cached root, so the listener
		// registration below also happens at most once per instance.
		if (root == null) {
			view = getTopologyView();
			view.setActionListener(ContextUtil.voidMethodExpression(EL.get(CID, "actionEvent"), TopologyActionEvent.class));
			view.setHost(getServerURL());
			// Credentials are optional: if the current context or its authentication cannot be
			// read, the trace is printed and the view is built without a user and password.
			try {
				IAuthentication auth = NVContext.getCurrent().getAuthentication();
				view.setUser(auth.getUser());
				view.setPassword(auth.getPassword());
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			root = Component.panel().
					sizePercent(100, 100).add(
							Component.form().
							add(
									Component.panel().sizePercent(100, 100).add(view)).
									add(
											getPopup())).
											build();
			
			// Must come after the tree build, because getPopup, called while building, is what
			// creates the controller handed to the menu manager here.
			menuManager = new MenuManager<List<BeanEntity>>("ntportlet.menuManager", this, pc);
			PortalService ps = AdapterFactory.getPortal();
			if (ps.isPortletOnCurrentPage(Portlets.HIERARCHICAL_VIEW.getPortletId())
					|| ps.isPortletOnCurrentPage(Portlets.MAP_CONTEXT.getPortletId())) {
				isListener = Boolean.TRUE;
				// A domain id that is already set, for example by VisualizePortlet from the
				// request, is kept; otherwise the domain is reset and the current instance id is
				// taken.
				if (domainId == null) {
					NVContext.getCurrent().resetDomain();
					
					domainId = NVContext.getCurrent().getInstanceId();
					
				}
				// Register a listener for context changes
				ListenerFactory.getInstance().registerContextChange(this, CID, domainId);
			}
		}
		return root;
	}

	/*
	 * moves the view to the entity of the new context
	 */
	@Override
	public void onContextChange(IWebContext context) {
		System.out.println(context.getId());
		// view is assigned in getView before the listener is registered there, so it is already
		// set when this callback fires through that registration.
		view.setContext(context.getEntityType(), context.getId());
	}

	/**
	 * Hook for subclasses to supply a preconfigured view; this version only allows the default
	 * view.
	 */
	protected TopologyView getTopologyView() {
		TopologyView tv = new TopologyView();
		tv.setAllowDefault(true);
		try {
			Preferences prefs = Preferences.getInstance();
			if (prefs.hasValue(DEFAULT_VIEW_ID)) {
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return tv;
	}

	private String getServerURL() {
		return ServiceTunnelServlet.remoteURL(true);
	}

	private UIComponent getPopup() {
		if (pc == null) {
			pc = GenericPopupController.create("ntppc", this);
		}
		return pc.getComponent();
	}

	/**
	 * Called through the EL binding set in getView. A save-as-default event only stores the view
	 * id and reports storage failures through Notify; any other event is treated as a click on an
	 * entity, which is looked up and becomes the selection before its action menu is shown.
	 */
	public void actionEvent(TopologyActionEvent event) {
		if (event.isSaveAsDefault()) {
			// store the view id to the user preferences singleton
			try {
				Preferences prefs = Preferences.getInstance();
				prefs.setValue(DEFAULT_VIEW_ID, event.getViewId());
				prefs.store();
			} catch (Throwable t) {
				// report error in popup
				Notify.getInstance().error("Error storing view as default: " + t.getMessage());
			}
		} else {
			selection = getDSI().getEntityByID(event.getEntityType(), null, event.getEntityId());
			MenuModelHolder model = getMenuManager().buildTreeTableModel(selection);
			// An entity with no menu entries yields no model or no tree model, so the user gets
			// the localized no-actions message instead of an empty popup.
			if (model != null && model.treeModel != null) {
				GenericPopup p = new GenericPopup(msg.get("popup.action"), null, new MenuSelectionComponent(model));
				p.setStyle(PopupStyle.DEFAULT_NO_PAD_BLACK);
				pc.display(p);
			} else {
				Notify.getInstance().error(msg.get("popup.no.actions"));
			}
		}
	}

	/**
	 * Loads the service lazily, so actions still work if dsi was not set by initialize.
	 */
	private IDSIService getDSI() {
		if (dsi == null) {
			dsi = ServiceFactory.get(IDSIService.class);
		}
		return dsi;
	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	public MenuManager<List<BeanEntity>> getMenuManager() {
		return menuManager;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void updateView() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public List<BeanEntity> getCurrentSelection() {
		// Wraps the single clicked entity in a new one-element list, or returns null if nothing
		// has been clicked yet.
		if (selection != null) {
			return Lists.newArrayList(selection);
		} else {
			return null;
		}

	}

	@Override
	public boolean rendersForm() {
		return true;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	@Override
	public String getParentTypeKey() {
		// Follows the last clicked entity, so it is null until actionEvent has selected one.
		return selection != null ? selection.getEntityType() : null;
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}

}
