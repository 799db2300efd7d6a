/*
 * Registers the performance module's entries with the shared Registry. register() first defines
 * the top problem node entity type and its portlet summary, then adds the "pm" message bundle, the
 * top-N portlet summary, history context menus for interfaces and ports, and a permission mapping
 * for the top-N view. The class keeps no state beyond the type-name constant.
 */
package com.obviro.netview.registry.et.performance;

import com.obviro.netview.app.performance.portlet.TopNPortletView;
import com.obviro.netview.app.performance.portlet.TopProblemNodes;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;

import java.util.HashMap;
import java.util.Map;

@RegistryImport
public class Loader implements IRegistryImporter {
	/**
	 * Matches the entity type string registered in registerTopProblemNodeType, which repeats the
	 * literal instead of using this constant; change both together.
	 */
	public static final String TOP_PROB_NODE_TYPE = "TopProblemNode";

	/**
	 * The permission registered last, "PM:ConfigureDashboardViews", is the same one
	 * PerformanceMenuLocator grants on its show-performance items.
	 */
	public void register() {
		registerTopProblemNodeType();
		Registry.register(RegistryType.MESSAGE_BUNDLE, "pm",
				"localization.pm_messages");

		Registry.registerPortletSummary("TopNPortletView",
				TopNPortletView.class);
		Registry.register(RegistryType.CONTEXT_MENU, "Interface",
				TopNHistoryMenus.getInterfaceMenus());
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				TopNHistoryMenus.getPortMenus());
		PermissionManager
				.registerEntityToPerm("PM:ConfigureDashboardViews",
						"TopNPortletView");
	}

	/**
	 * Builds the metadata bean by hand and registers it under "TopProblemNode" for both the entity
	 * definition and the portlet summary.
	 */
	public void registerTopProblemNodeType() {
		BeanInfo bInfo = new BeanInfo();
		bInfo.setEntityType("TopProblemNode");
		bInfo.setDescription("Top Problem Nodes");
		bInfo.setName("Top Problem Nodes");
		// The map is left empty, so the type is registered with no attributes of its own.
		Map<String, AttributeInfo> attrs = new HashMap<String, AttributeInfo>();
		bInfo.setAttributes(attrs);
		Registry.register(RegistryType.ENTITY_META_DEFINITION, "TopProblemNode",
				bInfo);
		Registry.registerPortletSummary("TopProblemNode", TopProblemNodes.class);

	}
}
