package com.obviro.nva;

import com.obviro.common.binder.Factory;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;

/**
 * Binds the adapter's services, the chat among them, before any other loader asks the binder for
 * them.
 */
@RegistryImport(priority = 1000)
public class AdapterLoader implements IRegistryImporter {

	public void register() {
		// Touching AdapterFactory also runs its static bind; the chat module is loaded after it
		// and built on the social service already bound there.
		AdapterFactory.bind();
		Factory.loadModules(new ChatModule(AdapterFactory.getStandAloneSocial()));
	}
}
