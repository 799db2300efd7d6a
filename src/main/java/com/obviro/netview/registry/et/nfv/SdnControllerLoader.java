package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

/**
 * Registers the message bundle and context menus of the SDN controller entity type to the application registry
 */
@RegistryImport
public class SdnControllerLoader implements IRegistryImporter {

    /**
     * Both locators are registered under the same key, so the type's context menu combines the
     * shared details items with the SDN controller items.
     */
    @Override
    public void register() {
        // The bundle name must match the one passed to SdnControllerMenuLocator's constructor so
        // its msg() lookups resolve.
        Registry.register(RegistryType.MESSAGE_BUNDLE, "NFV-SDN-Controller", "localization.nfv_messages");
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-SDN-Controller", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-SDN-Controller", SdnControllerMenuLocator.getInstance());
        registerSnapins();
    }

    /**
     * Register all custom snapin components
     */
    private static void registerSnapins() {
    }

}
