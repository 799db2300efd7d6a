/*
 * Builds a popup review screen for one device's stored configuration files, where the user can
 * view the opened config, compare it with the current one, take a new backup or restore the opened
 * file. initDataModel must run before getComponent: it reads the equipment id and config details
 * from the context bean and, in SELECTED mode, fetches the current labeled config. Buttons and
 * tabs call back into this instance through EL expressions under the registered controller name,
 * so getters such as isWorkInProgress drive their disabled states. Backup and restore run
 * asynchronously with this object as the callback. serviceAction clears the in-progress flags and
 * shows a notification; when a backup yields a different config, it swaps that config in as the
 * current one and rebuilds the root panel.
 */
package com.obviro.netview.app.netrestore.config.viewer;

import com.obviro.netview.app.netrestore.config.ConfigFileBeanComparator;
import com.obviro.netview.app.netrestore.config.diff.DiffPanel;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.netrestore.IBackupService;
import com.obviro.nvsi.netrestore.IConfigFileDefs;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.netrestore.IRestoreService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Displays the Restore & Backup review screen. This handles when no compare is done also
 * when the currently stored configuration differs from the live config of the device.
 * 
 */
public class ConfigFileWorkflow implements IAsyncComponent<UIComponent>, IController, IPopupContext, IServiceCallback,
		IConfigFileDefs {

	// Strings
	private static final String COMPARE_FILES = "Compare Files";
	/**
	 * Literal captions for tabs and legend cells, used as they are rather than looked up in the
	 * message bundle.
	 */
	private static final String LABELED_CURRENT = "Labeled Current";
	private static final String LIVE_CONFIG = "Live Config";
	private static final String VERSION = "Version";
	private static final String SELECTED_CONFIG = "Selected Config";
	private static final String NOT_APPLICABLE = "Not Applicable";
	private static final String RESTORE = "RESTORE";
	private static final String BACKUP = "BACKUP";
	private static final String LEGEND_DATE = "Date Stored";
	public static final String ICON = "/images/application/ems.png";
	/**
	 * Name this instance is registered under, and the name the EL bindings on buttons and tabs use
	 * to call it; getELName returns the same value.
	 */
	private static final String CONTROLLER = "configPopupView";
	/**
	 * Id shared by the confirmation panel added in getComponent and the restore button's
	 * confirmPanel hook, which links the two.
	 */
	private static final String RESTORE_CONFIRM = "zRestoreConf";
	public static final String MSG_CAT = "popup.config.workflow";
	/**
	 * Inner panels are sized from these two values, e.g. each viewer panel is 747 by 550 (750-3 by
	 * 690-140).
	 */
	private static final int MAX_WIDTH = 750;
	private static final int MAX_HEIGHT = 690;
	private IMessages msg;

	/**
	 * Iframe URLs for the opened and current configs, built by getConfigURL when each bean is set.
	 */
	private String configUrl;
	private String currentUrl;

	/**
	 * UI Reference.
	 */
	private HtmlPanelGroup rootPanel;

	/**
	 * Read from the context bean's NR_Config_ProjectName; used both for the service calls and for
	 * the resource URL path.
	 */
	private String equipmentOid;
	/**
	 * Set true by the click handlers and cleared in serviceAction when the matching result
	 * arrives; together they make up isWorkInProgress.
	 */
	private boolean isBackingUp;
	private boolean isRestoring;
	private IBackupService backupService;
	private IPopupPanel<?, ?> popup;
	/**
	 * configBean is the config the popup was opened with; currentBean stays null until a current
	 * config is loaded, which isShowingCurrent relies on.
	 */
	private BeanEntity configBean;
	private BeanEntity currentBean;
	/**
	 * Needed only while initDataModel runs; cleanUpPostLoad clears it afterwards.
	 */
	private BeanEntity contextBean;

	private String currentOid;
	private Integer currentVersion;
	private String currentFilename;
	private String configOid;
	private Integer configVersion;
	private String configFilename;
	/**
	 * Index of the selected tab, kept by tabChanged; restore stays enabled only while it is 0.
	 */
	private int currentTab;
	private IRestoreService restoreService;
	private ViewType launch;

	/**
	 * This is set when the working config ends up being different than what is stored in the db.
	 */
	private boolean backupChanges = false;

	/**
	 * Registering under CONTROLLER is what lets the EL bindings reach this instance.
	 */
	ConfigFileWorkflow() {
		this.msg = MessageFactory.load("localization.nr_backup_messages");
		ComponentRegistry.register(CONTROLLER, this);
	}

	/**
	 * The bean must carry NR_Config_ProjectName, NR_Config_FileName and a NR_Config_Version that
	 * parses as an integer; initDataModel reads all three.
	 */
	public ConfigFileWorkflow(ViewType launch, BeanEntity bean) {
		this();
		this.launch = launch;
		this.contextBean = bean;
	}

	/**
	 * The BACKUP tag comes back as the event's user object, which is how serviceAction tells the
	 * two async results apart.
	 */
	public void backupClicked(ActionEvent event) {
		isBackingUp = true;
		ServiceExecutor.runAsync(getBackupService(), this, BACKUP).backupCurrentConfig(equipmentOid);
	}

	/**
	 * Restores the opened config onto the device; the button is wired to the RESTORE_CONFIRM
	 * confirmation panel.
	 */
	public void restoreClicked(ActionEvent event) {
		isRestoring = true;
		ServiceExecutor.runAsync(getRestoreService(), this, RESTORE).restoreConfigFile(equipmentOid,
				configBean.getEntityID());
	}

	/**
	 * In CURRENT mode the opened bean is itself the current one, so the latest backup is compared
	 * with configOid; otherwise it is compared with currentOid. Returns true when the ids differ,
	 * e.g. latest id B against current id A gives true and triggers the swap.
	 */
	private boolean checkForChanges(BeanEntity existing) {
		return launch == ViewType.CURRENT ? !configOid.equals(existing.getEntityID()) : !currentOid.equals(existing
				.getEntityID());
	}

	/**
	 * popup is set only through setPopupReference; until then, close does nothing.
	 */
	public void closeClicked(ActionEvent event) {
		if (popup != null) {
			popup.close();
		}
	}

	/**
	 * Backup is disabled during any work, restore follows isRestoreDisabled, and the status
	 * component shows statusMsg while work is in progress.
	 */
	private UIComponent getButtonPanel() {
		return Component
				.buttonGroup()
				.addTitleImageButton(msg.get(MSG_CAT, "backupBtn"), false, EL.get(CONTROLLER, "backupClicked"),
						ButtonImageType.REFRESH).ve("disabled", EL.get(CONTROLLER, "workInProgress"), Boolean.class)
				.end()
				.addTitleImageButton(msg.get(MSG_CAT, "restoreBtn"), false, EL.get(CONTROLLER, "restoreClicked"),
						ButtonImageType.ALERT).confirmPanel(RESTORE_CONFIRM)
				.ve("disabled", EL.get(CONTROLLER, "restoreDisabled"), Boolean.class).end()

				.addCloseButton(EL.get(CONTROLLER, "closeClicked"))
				.addStatusComponent(EL.get(CONTROLLER, "workInProgress"), msg.get(MSG_CAT, "statusMsg")).build();
	}

	@Override
	public UIComponent getComponent() {
		// The content panel is 657 high (690-33), which leaves room for the button row below it.
		return Component
				.panel()
				.style()
					.size(MAX_WIDTH, MAX_HEIGHT)
				.end()
				.add(Component.confirmPanel(RESTORE_CONFIRM).acceptLabel(msg.get(MSG_CAT + ".restore.confirmBtn")).autoCenterToParent(true)
						.title(msg.get(MSG_CAT + ".restore.confirmTitle")).
						message(msg.get(MSG_CAT + ".restore.confirmMsg")).headerStyle(ConfirmationPanel.HeaderStyle.WARNING))
				.add(Component
						.panel()
						.style()
						.height(MAX_HEIGHT - 33).end()
						.add(getRootPanel()))
				.add(getButtonPanel()).build();
	}

	/**
	 * Reuses one panel and rebuilds its children on each call, so serviceAction can call this to
	 * redraw after the current config changes.
	 */
	private UIComponent getRootPanel() {
		if (rootPanel == null || rootPanel.getChildren() == null) {
			rootPanel = (HtmlPanelGroup) Component.panel().styleClass("clearfix").add(Component.panel()).retain().build();
		}
		rootPanel.getChildren().clear();
		refreshRootPanel();
		return rootPanel;
	}

	private void refreshRootPanel() {
		// The diff is built only when a current bean exists; otherwise the compare tab gets an
		// empty panel.
		DiffPanel diff = null;
		if (isShowingCurrent()) {
			diff = new DiffPanel(configBean, currentBean);
			diff.size(MAX_WIDTH - 3, MAX_HEIGHT - 140);
		}

		// Tabs are, in order, opened config (index 0), current config (1) and compare (2); the
		// last two are disabled while showingCurrent is false.
		rootPanel
				.getChildren()
				.add(Component
						.panel()
						.add((Component.panel().style().height(65).end().add(getConfigLegendPanel())))
						.add(Component
								.tabset()
								.tabsTop()
								.selected(0)
								.tabChangeListener(EL.get(getELName(), "tabChanged"))								
								.add(Component.tab().label(getSelectedConfigTabText())
										.add(getConfigPanel(configUrl, configBean)))
								.add(Component.tab().label(getCurrentConfigTabText())
										.ve("disabled", EL.not(this.getELName(), "showingCurrent"), Boolean.class)
										.add(getConfigPanel(currentUrl, currentBean)))
								.add(Component
										.tab()
										.label(COMPARE_FILES)
										.ve("disabled", EL.not(this.getELName(), "showingCurrent"), Boolean.class)
										.add(Component
												.panel()
												.style()
												.bgColor(WebColor.WHITE)
												.end()
												.size(MAX_WIDTH - 3, MAX_HEIGHT - 140)
												.add(diff != null ? diff.getComponent() : Component.panel().build())))).build());
	}

	public String getSelectedConfigTabText() {
		return launch == ViewType.CURRENT ? LABELED_CURRENT : SELECTED_CONFIG;
	}

	/**
	 * CURRENT mode always shows Live Config. SELECTED mode shows Labeled Current until a backup
	 * finds changes, then Live Config.
	 */
	private String getCurrentConfigTabText() {
		return launch == ViewType.CURRENT ? LIVE_CONFIG : backupChanges ? LIVE_CONFIG : LABELED_CURRENT;
	}

	/**
	 * The legend shows the opened config's filename, version and date, then the same for the
	 * current config, or Not Applicable when currentBean is null.
	 */
	private UIComponent getConfigLegendPanel() {
		return Component
				.panel()
				.style()
					.padding(new int[] {5})
					.height(45)
				.end()
				.border(Border.SOLID)
				.add(Component.grid().cols(6)
						.colStyle().width(105).onCols(0).forAllRows()
						.colStyle().width(125).onCols(1).forAllRows()
						.colStyle().width(55).onCols(2).forAllRows()
						.colStyle().width(80).onCols(3).forAllRows()
						.colStyle().width(95).onCols(4).forAllRows()
						.colStyle().width(140).onCols(5).forAllRows()
						.colStyle().width(85).onCols(6).forAllRows()						
							.add(Component.label().value(getSelectedConfigTabText()).addColon())
							.add(Component.text().value(configBean.getValue("NR_Config_FileName")))
							.add(Component.label().value(VERSION).addColon())
							.add(Component.text().value(configBean.getValue("NR_Config_Version")))
							.add(Component.label().value(LEGEND_DATE).addColon())
							.add(Component.text().value(configBean.getValue("NR_Config_DateStored")))
							.add(Component.label().value(getCurrentConfigTabText()).addColon())
							.add(Component.text().value(currentBean == null ? NOT_APPLICABLE : currentBean.getValue("NR_Config_FileName")))
							.add(Component.label().value(VERSION).addColon())
							.add(Component.text().value(currentBean == null ? NOT_APPLICABLE : currentBean.getValue("NR_Config_Version")))
							.add(Component.label().value(LEGEND_DATE).addColon())
							.add(Component.text().value(currentBean == null ? NOT_APPLICABLE : currentBean.getValue("NR_Config_DateStored")))
							.add(Component.text().value(""))
						).build();
	}

	/**
	 * Returns a panel that has an embedded IFrame showing the given URL.
	 */
	private UIComponent getConfigPanel(String url, BeanEntity bean) {
		// The frame spans the full width and is 550 high, the same height as its panel.
		return Component
				.panel()
				.style()
					.size(MAX_WIDTH - 3, MAX_HEIGHT - 140)
					.end()
				.background(WebColor.WHITE)
				.add(Component.rc().iFrameViewer(url).widthPercent(100).height(MAX_HEIGHT - 140).type(IFrameBuilder.FrameType.CONFIG))
				.build();
	}

	/**
	 * Exposed to EL as showingCurrent; it gates the current and compare tabs and the diff.
	 */
	public boolean isShowingCurrent() {
		return currentBean != null;
	}

	@SuppressWarnings("deprecation")
	private String getConfigURL(int version, String filename) {
		// For example, version 3 and filename run.cfg give
		// .../NetViewFactory/Resource?type=config&name=/netrestore/<oid>/&version=3&filename=run.cfg,
		// where only the oid passes through oidToURL.
		return String.format("%s/NetViewFactory/Resource?type=config&name=%s&version=%d&filename=%s", ServiceTunnelServlet.remoteURL(true), "/netrestore/" + EntityFunctions.oidToURL(equipmentOid) + "/", version, filename);
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	public void tabChanged(TabChangeEvent event) {
		currentTab = event.getNewTabIndex();
	}

	@Override
	public String getLoadingText() {
		return "Retrieving Configuration File Data ...";
	}

	private IBackupService getBackupService() {
		// The service is looked up once and cached for later clicks.
		if (backupService == null) {
			backupService = ServiceFactory.get(IBackupService.class);
		}
		return backupService;
	}

	private IRestoreService getRestoreService() {
		if (restoreService == null) {
			restoreService = ServiceFactory.get(IRestoreService.class);
		}
		return restoreService;
	}

	@Override
	public void initDataModel() {
		// The order matters: setConfig builds its URL from equipmentOid, and cleanUpPostLoad must
		// come last because both earlier steps read contextBean.
		loadEquipmentModel();
		setConfig(contextBean);

		// Only need to load the current version if we aren't showing current.
		if (launch == ViewType.SELECTED) {
			loadCurrentConfig();
		}
		cleanUpPostLoad();
	}

	private void loadCurrentConfig() {
		// Only load when viewing old config to compare diffs.

		INetRestore service = ServiceFactory.get(INetRestore.class);
		List<BeanEntity> configs = service.getConfigs(2, equipmentOid);
		Collections.sort(configs, new ConfigFileBeanComparator());
		// The current config is looked up by a fixed label id; if the call fails, currentBean
		// stays null.
		ReturnParams results = service.getConfigBeanFor("com.obviro.redcell.netrestore.label.Label::Current.1",
				equipmentOid);
		if (results.isSuccess()) {
			// Only the first returned bean is used.
			setCurrentConfig(results.getResults().get(0));
		}
	}

	private void cleanUpPostLoad() {
		contextBean = null;
	}

	private void loadEquipmentModel() {
		equipmentOid = contextBean.getValue("NR_Config_ProjectName");
	}

	public boolean isBackupInProgress() {
		return isBackingUp;
	}

	/**
	 * For example, no work running and tab 1 selected gives true, so restore is disabled.
	 */
	public boolean isRestoreDisabled() {
		return isWorkInProgress() || currentTab != 0;
	}

	public boolean isRestoreInProgress() {
		return isRestoring;
	}

	public boolean isWorkInProgress() {
		return isBackingUp || isRestoring;
	}

	/**
	 * True when the opened config and the current config share an entity id.
	 */
	public boolean isSelectedCurrent() {
		return configOid.equals(currentOid);
	}

	@Override
	public void serviceAction(IServiceEvent event) {
		try {
			// The user object is the BACKUP or RESTORE tag passed in by the click handlers.
			String status = (String) event.getUserObject();
			if (status.equals(BACKUP)) {
				// The flag is cleared before the result is read, so the buttons re-enable even if
				// later handling throws.
				isBackingUp = false;
				@SuppressWarnings("unchecked")
				SimpleModelParams<BeanEntity> response = (SimpleModelParams<BeanEntity>) event.getResult();
				if (response.isSuccess()) {
					List<BeanEntity> beans = response.getModel();
					// After sorting, element 0 is the bean ConfigFileBeanComparator ranks first,
					// and it is treated as the latest.
					Collections.sort(beans, new ConfigFileBeanComparator());
					BeanEntity latest = beans.get(0);

					if (checkForChanges(latest)) {
						updateConfigOnBackupChanges(latest);
						getRootPanel(); // Force a redraw.
						Notify.getInstance().show(AlertType.SUCCESS, msg.fetch(MSG_CAT + ".backup.title"),
								msg.fetch(MSG_CAT + ".backup.msg", currentFilename, String.valueOf(currentVersion)));
					}

					else {
						Notify.getInstance().show(AlertType.INFO, msg.get(MSG_CAT + ".unchanged.title"),
								msg.get(MSG_CAT + ".unchanged.msg"), 10);
					}
				}

				else {
					// A response of type ERROR is shown as an error; any other type is shown as a
					// warning.
					NVSError error = response.getResponse();
					if (error.getType() == NVSErrorType.ERROR) {
						Notify.getInstance().show(AlertType.ERROR, "Current Config Refresh Error",
								response.getResponse().getMessage(), 10);
					}

					else {
						Notify.getInstance().show(AlertType.WARN, "Current Config Refresh Warning",
								response.getResponse().getMessage(), 10);
					}
				}
			}

			else if (status.equals(RESTORE)) {
				isRestoring = false;
				ReturnParams response = (ReturnParams) event.getResult();
				if (response.isSuccess()) {
					// The success message names the opened config's filename and version, since
					// that is the file that was restored.
					Integer version = Integer.valueOf(configBean.getValue("NR_Config_Version"));
					String filename = configBean.getValue("NR_Config_FileName");
					Notify.getInstance().show(AlertType.SUCCESS, msg.fetch(MSG_CAT + ".restore.title"),
							msg.fetch(MSG_CAT + ".restore.msg", filename, String.valueOf(version)));
				}

				else {
					NVSError error = response.getResponse();
					if (error.getType() == NVSErrorType.ERROR) {
						Notify.getInstance().show(AlertType.ERROR, "Restore Error", error.getMessage(), 10);
					}

					else {
						Notify.getInstance().show(AlertType.WARN, "Restore Warning", error.getMessage(), 10);
					}

				}
			}

			else {
				// Reached only for a tag other than BACKUP or RESTORE.
				Notify.getInstance().show(AlertType.QUESTION, "Unknow Operation",
						"A message was received but of unknown origin and type: " + status);
			}

		}
		catch (Exception e) {
			// Any exception is printed and swallowed, so no notification appears for it.
			e.printStackTrace();
		}
	}

	private void updateConfigOnBackupChanges(BeanEntity latest) {
		// Setting this switches the current tab's label from Labeled Current to Live Config in
		// SELECTED mode.
		backupChanges = true;
		setCurrentConfig(latest);
	}

	private void setConfig(BeanEntity bean) {
		configBean = bean;
		setConfigAttribs(bean);

	}

	private void setConfigAttribs(BeanEntity bean) {
		configOid = bean.getEntityID();
		// Throws NumberFormatException if the version value is not an integer, which aborts setup.
		configVersion = Integer.valueOf(bean.getValue("NR_Config_Version"));
		configFilename = bean.getValue("NR_Config_FileName");
		// Depends on equipmentOid, so loadEquipmentModel must already have run.
		configUrl = getConfigURL(configVersion, configFilename);
	}

	private void setCurrentConfig(BeanEntity bean) {
		currentBean = bean;
		setCurrentConfigAttribs(currentBean);
	}

	private void setCurrentConfigAttribs(BeanEntity bean) {
		currentOid = bean.getEntityID();
		currentVersion = Integer.valueOf(bean.getValue("NR_Config_Version"));
		currentFilename = bean.getValue("NR_Config_FileName");
		// The current URL is rebuilt from the new bean, so the redraw after a backup shows the new
		// file.
		currentUrl = getConfigURL(currentVersion, currentFilename);
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		// Kept so closeClicked can close the popup.
		this.popup = popup;
	}

}
