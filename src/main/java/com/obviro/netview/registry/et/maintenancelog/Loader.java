/*
 * Registers the maintenance log entity type "RC_ServiceLog" with the registry: its message bundle,
 * its context menu supplier and the permission that governs it. MaintenanceLogMenuLocator's
 * constructor uses the same key and bundle name, so the two must change together.
 */
package com.obviro.netview.registry.et.maintenancelog;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {

    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "RC_ServiceLog",
                "localization.maintenancelog_messages");

        Registry.register(RegistryType.CONTEXT_MENU, "RC_ServiceLog",
                new MaintenanceLogMenuLocator());

        PermissionManager.registerEntityToPerm("RCCore:ConfigureMaintenanceLogs", "RC_ServiceLog");
    }
}
