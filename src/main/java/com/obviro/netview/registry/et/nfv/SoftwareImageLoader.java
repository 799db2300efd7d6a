/*
 * Registers the software image and VIM image entity types with the application registry at import
 * time. Both get the same message bundle and the shared details menu, plus their own menu locator.
 * Only the software image type gets IMAGE import/export and a permission mapping.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport
public class SoftwareImageLoader implements IRegistryImporter {

    public SoftwareImageLoader() {
    }

    @Override
    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "NFV-SoftwareImage", "localization.nfv_messages");
        Registry.register(RegistryType.MESSAGE_BUNDLE, "NFV-VIM-Image", "localization.nfv_messages");
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-SoftwareImage", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VIM-Image", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-SoftwareImage", SoftwareImageMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VIM-Image", VimImageMenuLocator.getInstance());
        // Import/export is registered only for NFV-SoftwareImage, not for NFV-VIM-Image.
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-SoftwareImage", ImportExportType.IMAGE);

        registerSnapins();
        // Maps the permission key NFV:SoftwareImage to the NFV-SoftwareImage entity type, after
        // all registry entries are made.
        PermissionManager.registerEntityToPerm("NFV:SoftwareImage", "NFV-SoftwareImage");
    }

    private static void registerSnapins() {
    }

}
