/*
 * Registers the traffic entity types with the registry. It sets one message bundle and the column
 * sort settings for the equipment manager view. Each traffic entity key gets summary and detail
 * portlet classes, a global-site-only flag and, except the view portlet key, the traffic display
 * permission. The same nine entity keys recur in the portlet, site and permission groups, so a new
 * traffic type has to be added to each group. When the registry entries are in place, register
 * finishes by loading a binder module that maps three named dropin portlet keys to detail portlet
 * classes.
 */
package com.obviro.netview.registry.et.traffic;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.app.traffic.portlet.TrafficDetailPortlet;
import com.obviro.netview.app.traffic.portlet.TrafficDetailPortletExpCtx;
import com.obviro.netview.app.traffic.portlet.TrafficDetailPortletExpSubCompCtx;
import com.obviro.netview.app.traffic.portlet.TrafficSummaryPortlet;
import com.obviro.netview.app.traffic.portlet.TrafficViewPortlet;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.traffic.ITrafficDefs;

@RegistryImport
public class Loader implements IRegistryImporter, ITrafficDefs {

	@Override
	public void register() {
		// So all the messages can be localized.
		Registry.register(RegistryType.MESSAGE_BUNDLE, "TAEntityType", "localization.traffic_messages");
		// The exporter registration column is registered both as a column dependency and as the
		// initial sort column of the equipment manager view. True is also stored under the
		// descending sort override key for that view.
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "EquipmentManager", "TA_Exporter_Registered");
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "EquipmentManager", "TA_Exporter_Registered");
		Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, "EquipmentManager", true);
		// All nine traffic entity keys share one summary portlet class here, and one detail
		// portlet class in the block that follows.
		Registry.registerPortletSummary("TAExporter", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAExporterSubComp", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAConversation", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAEndpoint", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAApplication", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAAutonomousSystem", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAProtocol", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TASender", TrafficSummaryPortlet.class);
		Registry.registerPortletSummary("TAReceiver", TrafficSummaryPortlet.class);
		Registry.registerPortletDetail("TAExporter", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAExporterSubComp", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAConversation", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAEndpoint", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAApplication", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAAutonomousSystem", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAProtocol", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TASender", TrafficDetailPortlet.class);
		Registry.registerPortletDetail("TAReceiver", TrafficDetailPortlet.class);
		// The view portlet key uses one class for both summary and detail. Unlike the nine entity
		// keys, it gets no permission mapping below.
		Registry.registerPortletSummary("TAViewPortlet", TrafficViewPortlet.class);
		Registry.registerPortletDetail("TAViewPortlet", TrafficViewPortlet.class);
		// The global-site-only flag is set to true for all ten keys, the view portlet key
		// included.
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAExporter", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAExporterSubComp", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAConversation", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAEndpoint", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAApplication", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAAutonomousSystem", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAProtocol", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TASender", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAReceiver", true);
		Registry.register(RegistryType.GLOBAL_SITE_ONLY, "TAViewPortlet", true);

		// Each of the nine entity keys maps to the single traffic display permission.
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAExporter");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAExporterSubComp");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAConversation");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAEndpoint");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAApplication");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAAutonomousSystem");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAProtocol");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TASender");
		PermissionManager.registerEntityToPerm("TA:DisplayTraffic", "TAReceiver");

		// Binder setup runs last, after every registry and permission call above has been made.
		initFactory();
	}

	/**
	 * Loads one anonymous binder module whose configure method binds IDropinPortletView under
	 * three string names. Each name goes to a different detail portlet class: the base traffic
	 * detail portlet, the exporter context variant and the exporter subcomponent context variant.
	 */
	void initFactory() {
		try {
			Factory.loadModules(new IModule[] { new AbstractModule() {
				@Override
				protected void configure() {
					bind(IDropinPortletView.class).as("ShowTrafficBindingKey").to(TrafficDetailPortlet.class);
					bind(IDropinPortletView.class).as("ShowTrafficExporterBindingKey").to(TrafficDetailPortletExpCtx.class);
					bind(IDropinPortletView.class).as("ShowTrafficExporterBySubCompBindingKey").to(TrafficDetailPortletExpSubCompCtx.class);
				}
			} });
		} catch (ConfigurationException e) {

		}
	}
}
