/*
 * Registers the dashboard view entity at startup. It sets the message bundle, layout and exclusion
 * flags, the context menu, permission mappings, two summary portlets and the import/export type.
 * It then loads binder bindings for the drop-in view and the details tab providers. Registration
 * runs first, and initFactory runs last.
 */
package com.obviro.netview.registry.et.PMDashboard;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.app.performance.portlet.DashboardPortlet;
import com.obviro.netview.app.performance.portlet.SysDashboardPortlet;
import com.obviro.netview.app.performance.view.DashboardTabProvider;
import com.obviro.netview.app.performance.view.QOSTabProvider;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.IDetailsTabProvider;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.nvsi.performance.IDashboardDefs;

@RegistryImport
public class Loader implements IRegistryImporter, IDashboardDefs {

	@Override
	public void register() {

		/* register page view */
		Registry.register(RegistryType.MESSAGE_BUNDLE, "PMDashboardView", "localization.pm_messages");
		// Boolean.TRUE turns this flag on for the entity. The same applies to
		// SNAPIN_DEFAULT_EXCLUDE below.
		Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, "PMDashboardView",Boolean.TRUE);

		/* register menus */
		Registry.register(RegistryType.CONTEXT_MENU, "PMDashboardView", new DashboardMenuLocator());
		Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, "PMDashboardView", Boolean.TRUE);
		/* create/edit dashboards */
		PermissionManager.registerEntityToPerm("PM:ConfigureDashboardViews", "PMDashboardView");
		// One permission covers the view entity and the two portlet entities registered below.
		PermissionManager.registerEntityToPerm("PM:ConfigureDashboardViews", "PMDashboard");
		PermissionManager.registerEntityToPerm("PM:ConfigureDashboardViews", "PMSystemDashboards");

		/* register portlets */
		Registry.registerPortletSummary("PMDashboard", DashboardPortlet.class);
		// Each portlet class is registered under the same entity name that is mapped to the
		// permission above.
		Registry.registerPortletSummary("PMSystemDashboards", SysDashboardPortlet.class);

		// Links the entity to the DASHBOARD_VIEW import/export kind.
		Registry.register(RegistryType.IMPORT_EXPORT, "PMDashboardView",
				ImportExportType.DASHBOARD_VIEW);
		// Runs after every registry call, so a failed bind cannot undo them.
		initFactory();
	}

	/**
	 * Has package access. It loads a single anonymous module holding three named bindings.
	 */
	void initFactory() {
		// A ConfigurationException from loadModules is caught here, so register still returns
		// normally.
		try {
			Factory.loadModules(new IModule[] { new AbstractModule() {
				@Override
				protected void configure() {
					// This key must match the name used by navigateDropIn in
					// DashboardMenuLocator's launch-page item.
					bind(IDropinPortletView.class).as("APMDashboardBindingKey").to(APMDashboard.class);
					// Two IDetailsTabProvider bindings are told apart by name: "PMDashboardView"
					// (the entity key) and "QOSDetailsTab".
					bind(IDetailsTabProvider.class).as("PMDashboardView").to(DashboardTabProvider.class);
					bind(IDetailsTabProvider.class).as("QOSDetailsTab").to(QOSTabProvider.class);
				}
			} });
		} catch (ConfigurationException ex) {
			/* just continue */
		}
	}
}
