/*
 * Registers everything the RC-Authentication entity needs in the shared Registry. This covers its
 * message bundle, two context menus, import/export type, permission mapping, initial sort, an
 * equipment snapin and the view bindings from AuthModule. The keys used here match those in
 * AuthMenuLocator, so the two must change together.
 */
package com.obviro.netview.registry.et.RC_Authentication;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.auth.snapin.AuthEquipmentSnapin;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

/**
 * Registered Entity Loader Class for Authentication
 */
@RegistryImport
public class Loader implements IRegistryImporter {
	
	/**
	 * Creates instance of Loader class
	 */
	public Loader () {
		// The constructor does nothing, so all setup happens in register.
		;
	}
	
	/**
	 * Sets up the entity 
	 */
	public void register() {
		Registry.register(RegistryType.MESSAGE_BUNDLE, "RC-Authentication", "localization.auth_messages");
		// Two menu locators share this key: the package's own menu and the shared details menu
		// singleton from EqMgr.
		Registry.register(RegistryType.CONTEXT_MENU, "RC-Authentication", new AuthMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU, "RC-Authentication", DetailsMenuLocator.getInstance());
		Registry.register(RegistryType.IMPORT_EXPORT, "RC-Authentication", ImportExportType.AUTHENTICATION);
		PermissionManager.registerEntityToPerm("RCCore:ConfigureAuthentication", "RC-Authentication");
		// The list starts sorted on the ID column, with the descending override set to false.
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "RC-Authentication", "RC-Authentication_ID");
		Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, "RC-Authentication", Boolean.FALSE);
		Registry.register(RegistryType.SNAPIN_DEFINITION, "RC-Authentication", SnapinDescriptor.create("AuthEqpSnpId", AuthEquipmentSnapin.class));
		try {
			// A ConfigurationException is caught and dropped here, so register still returns with
			// every registration above already in place.
			Factory.loadModules(new IModule[]{new AuthModule()});
		} catch (ConfigurationException ignore) {}
    }
	
}
