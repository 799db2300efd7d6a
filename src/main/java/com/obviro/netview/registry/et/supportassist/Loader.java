/*
 * Registers one localization message bundle under two entity type keys, so both keys take their
 * text from the same dellintegrations messages bundle.
 */
package com.obviro.netview.registry.et.supportassist;

import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {

	@Override
	public void register () {
		Registry.register(RegistryType.MESSAGE_BUNDLE, "dellbr_saconfig", "localization.dellintegrations_messages");
		Registry.register(RegistryType.MESSAGE_BUNDLE, "OME-Controller", "localization.dellintegrations_messages");
	}
}
