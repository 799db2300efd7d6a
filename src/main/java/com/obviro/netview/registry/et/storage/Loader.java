/*
 * Wires the storage array entity type into the registry: its message bundle, list columns, context
 * menus, details attributes and snap-in panels, plus the permission mapping for arrays and RAID
 * groups. The registry import mechanism calls register() through IRegistryImporter, and the
 * priority of 5 on the annotation is handed to that mechanism.
 */
package com.obviro.netview.registry.et.storage;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.RITaskMenuLocator;
import com.obviro.netview.registry.common.VisualizeMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DirectAccessMenuLocator;
import com.obviro.netview.registry.et.performance.PerformanceMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.storage.IStorageArrayDefs;

@RegistryImport(priority = 5)
public class Loader implements IRegistryImporter {

  @Override
  public void register() {

    // ET = STORAGE-StorageArray

    Registry.register(RegistryType.MESSAGE_BUNDLE, "STORAGE-StorageArray",
        "localization.storage_messages");
    // RIColumn picks a summary or a full column list per view. registerDerived then records the
    // column dependency on the inherited common-type attribute, which the full list shows.
    Registry.registerColumns("STORAGE-StorageArray", new RIColumn());
    RIColumn.registerDerived();
    // Six locators go under the same array key: array actions, details, tasks, visualize, direct
    // access and performance. RAID groups get only their own locator.
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageArray", new StorageArrayMenuLocator());
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageArray", com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageArray", RITaskMenuLocator.getInstance());
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageArray", new VisualizeMenuLocator());
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageArray", new DirectAccessMenuLocator("STORAGE-StorageArray"));
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageArray", new PerformanceMenuLocator("STORAGE-StorageArray"));
    Registry.register(RegistryType.CONTEXT_MENU, "STORAGE-StorageRaidGroup", new StorageRaidGroupMenuLocator());

    // Register attributes for Details View
    Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "STORAGE-StorageArray", IStorageArrayDefs.STORAGE_DETAILS);

    // Snap-in panels and their field lists live in RISnapinPanels and StorageRegViewDefs.
    RISnapinPanels.register();

    // Map entity type to corresponding entity Id for permission checking
    PermissionManager.registerEntityToPerm("STORAGE:StorageArray", "STORAGE-StorageArray");
    // The first argument uses a colon between domain and type while registry keys use a hyphen,
    // e.g. STORAGE:StorageRaidGroup maps to STORAGE-StorageRaidGroup.
    PermissionManager.registerEntityToPerm("STORAGE:StorageRaidGroup", "STORAGE-StorageRaidGroup");
  }
}
