/*
 * Base for a navigation portlet that shows a column of collapsible panels, each with an image
 * button and a title button, and routes their clicks to common actions. initialize sets the
 * accessor and message bundle and then calls initNavigation, where subclasses fill options.
 * getView lays the options out in a one-column grid next to a popup controller that is created on
 * first use. onButtonClick maps a button id to a CommonActions constant and opens the matching
 * popup, or for discovery hands off to an executor wired back to this view. The view is also its
 * own data source handler and exposes no filter, columns or selection.
 */
package com.obviro.netview.app.core.support;

import com.obviro.common.binder.Factory;
import com.obviro.common.binder.Inject;
import com.obviro.netview.app.discovery.DiscoveryProfileActionImpl;
import com.obviro.netview.app.license.LicenseView;
import com.obviro.netview.app.linkdiscovery.popup.LinkDiscoveryExecuteView;
import com.obviro.netview.app.netrestore.backup.BackupView;
import com.obviro.netview.app.netrestore.deploy.DeployContext;
import com.obviro.netview.app.netrestore.deploy.DeployView;
import com.obviro.netview.app.netrestore.model.LaunchType;
import com.obviro.netview.app.osimage.OSImageView;
import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.link.LinkDiscoveryType;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public abstract class AbstractNavigationView implements IPortletView, IDataSourceHandler<List<BeanEntity>> {
	/** Base registry id */
	public static final String MODE_REGISTRY_ADHOC_KEY = "welcomenav.mode";

	protected static final String MSG_CAT_TITLE = "welcome.navigation.title";
	protected static final String MSG_CAT_DESC = "welcome.navigation.desc";

	protected static final String NAVPANEL_SC = "dipnavpan";
	protected static final String NAVPANEL_ITEM_SC = "dipnavpan_item";
	protected static final String NAVPANEL_ITEMC_SC = "dipnavpan_citem";
	protected static final String NAVPANEL_ITEM_TIT_SC = "dipnavpan_itemtitle";
	protected static final String BUTTON_BLUE = "/css/css-images/welcome/bubble.png";
	protected static final String BUTTON_GREEN = "/css/css-images/welcome/bubble-green.png";

	protected static final String BACKUP_VIEW_ICON = "/images/contextmenu/download.png";

	protected static final String ALL_DEVICES_GROUP = "com.obviro.redcell.inventory.group.SoftGroup54::RC.All_Devices.1";
	
	// Base accessor for this panel view
	protected String accessor;
	/**
	 * Subclasses fill this in initNavigation. getView iterates over it, so it must be set before
	 * the view is built.
	 */
	protected List<PanelBuilder> options;
	/**
	 * Created only in getPopup, which getView calls. onButtonClick uses it directly, so clicks
	 * depend on the view having been built first.
	 */
	protected GenericPopupController<List<BeanEntity>> pc;
	// For binding action executors
	protected IMenuActionExecutor<List<BeanEntity>, PanelPopup> currentActionImpl;
	private IDSIService dsiService;
	
	/**
	 * The constant names double as button ids. The id passed to getNavComponent must equal one of
	 * these names for onButtonClick to dispatch it.
	 */
	public enum CommonActions{
		DISCOVERY,
		LICENSE,
		LINK_DISCOVERY,
		BACKUP,
		OS_IMAGE_UPLOAD,
		OS_IMAGE_DEPLOY
	}

	// Paint for the collapse/expand
	ExpandMap singleExpands = new ExpandMap();
	
	// Localization
	IMessages msg;
	
	/** User provider */
	@Inject
	protected IAuthProvider provider;

	@Override
	public void initialize(String accessor) throws Exception {
		// Key 0 belongs to the panel built with index 1 in getNavComponent, so the first panel
		// starts expanded.
		singleExpands.put(0L, true);
		this.accessor = accessor;
		this.msg = MessageFactory.loadAppBundle();
		// Runs last because subclasses build their panels from accessor and msg.
		initNavigation();	
	}
	
	/** Initialize the navigation options */
	protected abstract void initNavigation();
	
	protected String getButtonImage() {
		return BUTTON_GREEN;
	}

	@Override
	public void initDataModel() {
		// NOOP
	}
	
	/** Return the popup */
	protected UIComponent getPopup() {
		if(pc == null) {
			// Created once and reused, so every popup from this view goes through one controller.
			pc = GenericPopupController.<List<BeanEntity>>create("dnvpc",  this);
		}
		return pc.getComponent();
	}
	
	@Override
	public UIComponent getView() {
		BasicBuilder form = Component.form();
		GridBuilder grid = Component.grid().cols(1);
		form.add(grid);
		
		for(PanelBuilder pnl : options) {
			grid.add(pnl);
		}
		
		return Component.panel()
				.add(getPopup())
				.add(form).build();
	}
	
	/** Common action dispatcher */
	public void onButtonClick(ActionEvent e) {
		String id = e.getComponent().getId();
		// The image button's id is the action id plus "img". Stripping the suffix lets both
		// buttons of a panel dispatch the same action.
		if(id.endsWith("img")) {
			id = id.substring(0, id.length() - 3);
		}
		// valueOf sits outside the try. An id that matches no constant therefore throws
		// IllegalArgumentException to the caller instead of being reported through Notify.
		CommonActions action = CommonActions.valueOf(id);
		try {
			switch(action) {
			case DISCOVERY:
				currentActionImpl = Factory.getInstance(DiscoveryProfileActionImpl.class);
				// Must run before quickDiscovery, so the executor already has its context path,
				// data source handler and popup controller.
				updateExecutorContext();
				DiscoveryProfileActionImpl dac = (DiscoveryProfileActionImpl) currentActionImpl;
				dac.quickDiscovery(e);
				break;
			case BACKUP:
				// Backup is launched for the fixed all-devices group, not for a selection.
				BackupView view = new BackupView(LaunchType.SELECTED_GROUP, Lists.newArrayList(ALL_DEVICES_GROUP), null);
				AsyncPopup popup = new AsyncPopup(msg.get(MSG_CAT_TITLE, 3), BACKUP_VIEW_ICON, view);
				pc.display(popup);
				break;
			case LINK_DISCOVERY:
				BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NetworkDataCollectionAndDiscoverLinks");
				// A null result means the task definition is absent. The user gets an error and no
				// popup opens.
				if(task == null) {
					Notify.getInstance().error("Link discovery is not installed or licensed");
					break;
				}
				// The view starts with an empty target list and runs at domain scope.
				List<BeanEntity> targets = Lists.newArrayList();
				AsyncPopup linkPopup = new AsyncPopup(msg.get(MSG_CAT_TITLE, 2), null, new LinkDiscoveryExecuteView(targets, task, LinkDiscoveryType.DOMAIN));
				pc.display(linkPopup);
				break;
			case LICENSE:
				pc.display(new AsyncPopup(msg.get("license.view.title"), null, new LicenseView()));
				break;
			case OS_IMAGE_DEPLOY:
				pc.display(new AsyncPopup(msg.get(MSG_CAT_TITLE, 5), 
						"/images/contextmenu/drive-disc-blue.png", 
						new DeployView(DeployContext.NONE, null)));
				break;
			case OS_IMAGE_UPLOAD:
				pc.display(new AsyncPopup(msg.get(MSG_CAT_TITLE, 4), 
						"/images/application/document--plus.png", 
						new OSImageView(IDeployType.IMAGE)));
				break;
			}
		} catch (Throwable t) {
			// A failure in any action, including a controller that was never created, is printed
			// and shown as an error notification.
			t.printStackTrace();
			Notify.getInstance().error(t.getMessage());
		}
		
	}
	
	/** Update the ActionHandler for a valid DataSourceHandler, the source of the datatable and menu path */
	private void updateExecutorContext() {
		if(currentActionImpl != null) {
			// Binds the executor under accessor.executor, which is the property served by
			// getExecutor.
			currentActionImpl.setContextPath(EL.chain(accessor, "executor"));
			currentActionImpl.setDataSourceHandler(this);
			currentActionImpl.setViewSource(pc);
		}
	}
	
	/**
	 * Returns whatever the last discovery click set, or null before any such click.
	 */
	public IMenuActionExecutor<List<BeanEntity>, PanelPopup> getExecutor() {
		return currentActionImpl;
	}
	
	/** 
	 * Return the DSI service
	 * @return IDSIService
	 */
	protected IDSIService getDSIService() {
		// Looked up on first use and cached for later calls.
		if(dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
	

	protected static class NavAction {
		public String title;
		public String icon;
		public String description;
		public String actionId;
		public boolean active;
	
		/**
		 * The arguments come in the order title, description, icon, which differs from the field
		 * order, so callers must not swap icon and description.
		 */
		protected NavAction(String title, String description, String icon, String actionId, boolean active) {
			this.title = title;
			this.icon = icon;
			this.description = description;
			this.actionId = actionId;
			this.active = active;
		}
	}

	private String imagePath(String img) {
		return "/images/nav/" + img;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void updateView() {
		// NOOP
	}

	@Override
	public void refresh() {
		// NOOP
	}

	@Override
	public List<BeanEntity> getCurrentSelection() {
		// Returns a new empty list on each call, since this view has no row selection of its own.
		return Lists.newArrayList();
	}

	@Override
	public boolean rendersForm() {
		return false;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	@Override
	public String getParentTypeKey() {
		return null;
	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}
	
	/**
	 * id is a CommonActions name, msgNum selects both the title and the description text, and
	 * imageName is resolved under /images/nav/. index is 1-based: panel n binds its expanded state
	 * to key n-1 of the ExpandMap, so index 1 uses key 0.
	 */
	protected PanelBuilder getNavComponent(String id, int msgNum, String imageName, int index) {
		return Component.panel()
				.style().margin(new int[]{10, 0, 0, 0}).width(400).end()
				.add(Component.panelCollapsible()
						.ve("expanded", EL.map(accessor + ".expanded", index - 1), Boolean.class)
						.title(msg.get(MSG_CAT_TITLE, msgNum))
						.add(Component.panel()
								.style().height(70).widthPercent(99).end()
							.add(Component.grid()
									.cols(2)
									.colStyle().width(90).on(0)
									.add(Component.panel()
										.add(Component.button().id(id + "img")
												.imagePath(imagePath(imageName))
												.actionListener(EL.get(accessor, "onButtonClick"))
												.style().margin(new int[] {4, 4, 0, 4}).end()))
									.add(Component.panel()
											.add(Component.button()
												.actionListener(EL.get(accessor, "onButtonClick"))
												.id(id)
												.style().margin(new int[] {4, 0, 10, 0}).end()
												.title(msg.get(MSG_CAT_TITLE, msgNum)))
										.add(Component.text().h5()
													.value(msg.get(MSG_CAT_DESC, msgNum)))))));
	}
	
	public ExpandMap getExpanded() {
		return singleExpands;
	}

	/**
	 * 
	 * <p>
	 * Quick implementation of a virtual ExpandMap object that returns true for one and only one expand component. 
	 * 
	 * 
	 */
	static class ExpandMap extends AbstractELMap<Long, Boolean> {

		/**
		 * Key of the one expanded panel. get answers true only for this key.
		 */
		long current;

		@Override
		public Boolean get(Object key) {
			// Keys must be Longs, or the cast throws ClassCastException.
			Long v = (Long) key;
			return (v.longValue() == current);
		}

		@Override
		public Boolean put(Long key, Boolean value) {
			// A false value is ignored, so one key is always marked expanded, and putting a new
			// key collapses the previous one. The return value is true whatever the earlier state
			// was.
			if(value) {
				current = key;
			}
			return true;
		}
		
	}

}
