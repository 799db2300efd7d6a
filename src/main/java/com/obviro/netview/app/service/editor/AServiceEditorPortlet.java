/*
 * Base for the service editor portlets. It reads the mask ID, service OID, entity type and domain
 * from request parameters at construction time, and it lazily loads the selected service through
 * the DSI service. The expected call order is: initialize registers the portlet and fetches the
 * DSI service; a subclass's view building calls initPopupController; and only then getContextMenu
 * creates the menu manager bound to that popup controller. A null OID marks a new, unsaved
 * service, so no selection is loaded.
 */
package com.obviro.netview.app.service.editor;

import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.util.PARAM;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public abstract class AServiceEditorPortlet implements IPortletView,
		IDataSourceHandler<List<BeanEntity>>, ISEController {
	
	/**
	 * Key used both to register this portlet in the component registry and to prefix the menu
	 * manager's ID.
	 */
	protected static final String CID = "scEditorPortlet";

	/**
	 * Cached one-element list holding the loaded service; null until loaded, and cleared by
	 * setNewSelection.
	 */
	List<BeanEntity> selection;

	protected String oid;

	protected IDSIService dsi;

	protected Integer maskId;

	/**
	 * Set only when an OID is present; otherwise it keeps its default of 0 and the context
	 * instance ID is not touched.
	 */
	long domainId;

	protected GenericPopupController<List<BeanEntity>> pc;

	protected MenuManager<List<BeanEntity>> menuManager;

	protected String entityType;

	public AServiceEditorPortlet() {
		super();
		PARAM params = PARAM.getInstance();
		this.maskId = params.valueAsInteger("mpid");
		this.oid = params.value("oid"); // may be null
		this.entityType = params.value("eType"); // may be null
		// The domain parameter is read only for an existing service, and it is pushed into the
		// current context so later lookups use that domain.
		if (this.oid != null) {
			this.domainId = params.valueAsLong("domain");
			NVContext.getCurrent().setInstanceId(domainId);
		}
	}

	
	/**
	 * Switches to another service; the selection is reloaded on next access.
	 * @param oid new oid of service (or null if creating new service)
	 */
	public void setNewSelection(String oid) {
		// Clearing the cache forces getCurrentSelection to fetch the new OID. A null OID makes
		// isNew true.
		selection = null;
		this.oid = oid;
	}
	
	@Override
	public void initialize(String accessor) throws Exception {
		ComponentRegistry.register(CID, this);
		// getCurrentSelection relies on dsi, so it must not run before initialize.
		dsi = ServiceFactory.get(IDSIService.class);
	}

	protected String getCID() {
		return CID;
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

	public boolean isNew() {
		return oid == null;
	}

	@Override
	public List<BeanEntity> getCurrentSelection() {
		// The lookup is repeated on each call while it finds nothing, because a null entity leaves
		// selection null. A null OID always returns null without a lookup.
		if (selection == null && oid != null) {
			BeanEntity entity = dsi.getEntityByID(
					"SC_Service", null, oid);
			if (entity != null) {
				selection = Lists.newArrayList(entity);
			}
		}
		return selection;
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
		return "SC_Service";
	}

	@Override
	public boolean supportsMultiDomain() {
		return true;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	/** Popup for the 'new service' view */
	protected UIComponent getPopup() {
		return pc.getComponent();
	}

	/**
	 * Called by inheritors as part of view building it will set the GPC if not
	 * already set
	 */
	void initPopupController() {
		// Creates the controller only once, so repeated getView calls reuse the same popup.
		if (pc == null) {
			pc = GenericPopupController.create("scgenpopctrl", this);
		}
	}

	@Override
	public MenuPopup getContextMenu() {
		// The menu manager captures pc at creation and is never rebuilt. If this runs before
		// initPopupController, it keeps a null controller.
		if (menuManager == null) {
			menuManager = new MenuManager<List<BeanEntity>>(getCID()
					+ ".menuManager", this, pc);
		}

		return menuManager.buildDynamicPopup("servTreeId", "displayMenu");
	}

	@Override
	public MenuManager<List<BeanEntity>> getMenuManager() {
		return menuManager;
	}

	@Override
	public GenericPopupController<List<BeanEntity>> viewController() {
		return pc;
	}

	/**
	 * No-op here; ServiceEditorPortlet overrides this and cancelNew to switch between its tree and
	 * create views.
	 */
	@Override
	public void loadNewService(String viewEntityType, MemberDTO member,
			String name) {
	}

	@Override
	public void cancelNew() {
	}
}
