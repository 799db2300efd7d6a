/*
 * On registry import, loads EntityTypeModule through the binder Factory; a ConfigurationException
 * from that load is caught with no handling, so the import proceeds.
 */
package com.obviro.netview.registry.et.entitytype;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;

@RegistryImport
public class Loader implements IRegistryImporter {

	@Override
	public void register() {
		try {
			Factory.loadModules(new IModule[] { new EntityTypeModule() });
		} catch (ConfigurationException e) {
		}
	}

}
