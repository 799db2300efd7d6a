/*
 * Registers the NotificationMapping entity type with the shared Registry: its message bundle, the
 * EventRulesMenuLocator context menu, the RIColumnEventRules columns, its import/export type and
 * two snap-ins. It also maps the entity to its configure permission.
 */
package com.obviro.netview.registry.et.eventrules;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.rc.eventrules.EventRuleActionSnapIn;
import com.obviro.netview.ui.component.rc.eventrules.EventRuleFilterSnapIn;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport
public class Loader implements IRegistryImporter
{
	@Override
	public void register()
	{
		// This is the same entity key and bundle that EventRulesMenuLocator passes to its
		// superclass constructor.
		Registry.register(RegistryType.MESSAGE_BUNDLE, "NotificationMapping", "localization.eventrules_messages");

        Registry.register(RegistryType.CONTEXT_MENU, "NotificationMapping", new EventRulesMenuLocator());
        Registry.registerColumns("NotificationMapping", new RIColumnEventRules());

        Registry.register(RegistryType.IMPORT_EXPORT, "NotificationMapping", ImportExportType.EVENT_RULES);

        Registry.register(RegistryType.SNAPIN_DEFINITION, "NotificationMapping", SnapinDescriptor.create("snapin.eventrule.actioninfo", EventRuleActionSnapIn.class));
        Registry.register(RegistryType.SNAPIN_DEFINITION, "NotificationMapping", SnapinDescriptor.create("snapin.eventrule.filterinfo", EventRuleFilterSnapIn.class));

        // Links the entity to the same permission string the locator's top-level creation
        // container is granted on.
        PermissionManager.registerEntityToPerm("RCCore:ConfigureEventProcRules", "NotificationMapping");
	}

}
