/*
 * Registers the user and role entity types with a shared usermgmt message bundle. Each is tied to
 * its own core permission: user configuration for users and user groups for roles.
 */
package com.obviro.netview.registry.et.usermgmt;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

/**
 * Priority 5 is given to this importer's annotation, while the other loaders here use the
 * annotation without a priority.
 */
@RegistryImport(priority = 5)
public class Loader implements IRegistryImporter {

	@Override
	public void register() {
		// So all the messages can be localized.
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RC_USER", "localization.usermgmt_messages");
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RC_ROLE", "localization.usermgmt_messages");

		PermissionManager.registerEntityToPerm("RCCore:ConfigureUsers", "RC_USER");
		PermissionManager.registerEntityToPerm("RCCore:UserGroups", "RC_ROLE");
	}
}
