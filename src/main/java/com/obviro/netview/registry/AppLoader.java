/*
 * Registers the application-wide pieces into Registry, with a RegistryImport priority of 10.
 * Binder modules load first. Then come message bundles, default locators, column and context-menu
 * definitions, portlet summaries with their permission and global-site flags, the network
 * dashboard locator and the reference tree snap-in. Whether the auth provider runs standalone
 * decides the extra setup: a standalone server starts monitoring its own IP and wires the user
 * manager to profile, login and login-failure events, while a role change listener is added in
 * every mode. System portlets are registered last. Errors from module loading and from system
 * portlet registration are logged or printed and do not stop registration.
 */
package com.obviro.netview.registry;

import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.core.AnyEntityPortletManager;
import com.obviro.netview.app.core.DropinPortlet;
import com.obviro.netview.app.core.GettingStartedPortlet;
import com.obviro.netview.app.core.ServerStatsPortlet;
import com.obviro.netview.app.core.SetupTasksPortlet;
import com.obviro.netview.app.core.TermDropinPortlet;
import com.obviro.netview.app.core.TutorialPortlet;
import com.obviro.netview.app.core.RedcellConfigurationPortlet;
import com.obviro.netview.app.core.cpanel.RedcellGroupPortlet;
import com.obviro.netview.app.core.support.DefaultNavigationView;
import com.obviro.netview.app.core.support.SettingsNavigationView;
import com.obviro.netview.app.filters.FiltersControlPanelView;
import com.obviro.netview.app.location.MapContextPortlet;
import com.obviro.netview.app.service.view.ActionItemsPortletManager;
import com.obviro.netview.app.usermgmt.NVUserManager;
import com.obviro.netview.app.usermgmt.RoleHandler;
import com.obviro.netview.common.branding.NetworkDashboardLocator;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.common.CommonPublisherModule;
import com.obviro.netview.registry.common.BeanSummaryLocator;
import com.obviro.netview.registry.common.BeanTypeSummaryLocator;
import com.obviro.netview.registry.common.CommonModule;
import com.obviro.netview.registry.common.RCUserLocator;
import com.obviro.netview.registry.common.RIDefaultColumn;
import com.obviro.netview.registry.common.SocialMenuLocator;
import com.obviro.netview.service.ServerMonitor;
import com.obviro.netview.social.conference.CanvasControllerProvider;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.ISystemPortlet;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

/**
 * Registers the common modules, locators and portlets of the application.
 * 
 */
@RegistryImport(priority = 10)
public class AppLoader implements IRegistryImporter, IRegistryDefs {
	/**
	 * The "*" key used for app-wide entries: the main message bundle, the default column
	 * definition and the reference tree snap-in.
	 */
	public static final String APP_KEY = "*";
	private final static Log LOG = LogFactory.getLog(AppLoader.class);

	public void register() {
		// Modules are loaded before anything else; later steps in this method take IAuthProvider
		// and ISystemPortlet from Factory.
		initCommonModule();
		Registry.register(RegistryType.MESSAGE_BUNDLE, APP_KEY, "localization.messages");
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RC-TaskDef", "localization.rctask");
		Registry.register(RegistryType.MESSAGE_BUNDLE,"TutorialPortlet" ,"localization.tutorial_messages");

		Registry.addDefaultLocator(RegistryType.RC_USERLIST, new RCUserLocator());
		Registry.addDefaultLocator(RegistryType.SUMMARY_BEAN, BeanSummaryLocator.getInstance());
		Registry.addDefaultLocator(RegistryType.SUMMARY_BEAN_ENTITY_TYPE, BeanTypeSummaryLocator.getInstance());
		Registry.register(RegistryType.COLUMN_DEFINITION, APP_KEY, new RIDefaultColumn());
		Registry.register(RegistryType.CONTEXT_MENU, SOCIAL_ID, new SocialMenuLocator());

		// Links the access permission to the class name of the reference tree snap-in.
		PermissionManager.registerEntityToPerm("RCCore:AccessReferenceTreeSnapin", RefTreeSnapIn.class.getName());

		Registry.registerPortletSummary("AnyEntityPM", AnyEntityPortletManager.class);
		Registry.registerPortletSummary("ServerStats", ServerStatsPortlet.class);
		Registry.registerPortletSummary("MapContext", MapContextPortlet.class);
		Registry.registerPortletSummary("cp_rcgroup", RedcellGroupPortlet.class);
		Registry.registerPortletSummary(RedcellConfigurationPortlet.PV_KEY, RedcellConfigurationPortlet.class);

		Registry.registerPortletSummary("cp_filters", FiltersControlPanelView.class);
		Registry.registerPortletSummary("SetupTasks", SetupTasksPortlet.class);
		Registry.registerPortletSummary("GettingStarted", GettingStartedPortlet.class);
		Registry.registerPortletSummary("TutorialPortlet", TutorialPortlet.class);
		Registry.registerPortletSummary("DropinPortlet", DropinPortlet.class);
		Registry.registerPortletSummary("TermDropinPortlet", TermDropinPortlet.class);
		Registry.registerPortletSummary("QuickNav", DefaultNavigationView.class);
		Registry.registerPortletSummary("SettingsNav", SettingsNavigationView.class);
		Registry.registerPortletSummary("RC-ActionItem", ActionItemsPortletManager.class);

		// Ties the cp_rcgroup portlet to the user groups permission; the next two lines flag
		// SetupTasks and ServerStats as global-site only.
		Registry.register(RegistryType.PERMISSION_MAPPING, "cp_rcgroup", "RCCore:UserGroups");
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "SetupTasks", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "ServerStats", true);
		NetworkDashboardLocator.registerLocator();
		importSnapInPanels();

		// Read once and used both for the listener wiring below and for registerSystemPortlets.
		boolean isStandalone = Factory.getInstance(IAuthProvider.class).isStandAlone();
		if (isStandalone) {
			String ip = StandAloneLoader.getServerIP();
			ServerMonitor.startMonitoring(ip);
			NVUserManager userMgr = NVUserManager.getInstance();
			// The same NVUserManager instance receives profile changes, logins and failed logins.
			AdapterFactory.addProfileChangeListener(userMgr);
			AdapterFactory.addUserLoginListener(userMgr);
			AdapterFactory.addUserLoginFailedListener(userMgr);
		}
		// Added in every mode, unlike the user manager listeners above.
		AdapterFactory.addRoleChangeListener(new RoleHandler());
		registerSystemPortlets(isStandalone);
	}

	/**
	 * The first portlet is registered in every mode and the second only when not standalone; any
	 * Throwable is printed and swallowed, so register() still returns normally.
	 */
	private void registerSystemPortlets(boolean isStandalone) {
		try {
			ISystemPortlet system = Factory.getInstance(ISystemPortlet.class);
			system.registerPortlet("29_WAR_netview", true);
			if (!isStandalone) {
				system.registerPortlet("24_WAR_netview", true);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void initCommonModule() {
		loadModule(new CommonModule());
		loadModule(new CommonPublisherModule());
		loadModule(new CanvasControllerProvider.CanvasModule());
	}

	/**
	 * Each module is loaded on its own, so a module that throws only logs a warning with its
	 * message and does not stop the other modules from loading.
	 */
	private void loadModule(IModule module) {
		try {
			Factory.loadModules(new IModule[] { module });
		} catch (Throwable t) {
			LOG.warn(t.getMessage());
		}
	}

	/**
	 * Registers the reference tree snap-in under the app key, with SNAPIN_REFTREE_ID as its id.
	 */
	private void importSnapInPanels() {
		Registry.register(RegistryType.SNAPIN_DEFINITION, APP_KEY,
				SnapinDescriptor.create(SNAPIN_REFTREE_ID, RefTreeSnapIn.class));
	}
}
