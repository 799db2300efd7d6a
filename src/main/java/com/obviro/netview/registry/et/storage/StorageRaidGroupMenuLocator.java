/*
 * Builds the one-item context menu for RAID group rows, reusing the storage array message
 * category, bundle and StorageArrayActionImpl module. Loader registers it under
 * STORAGE-StorageRaidGroup.
 */
package com.obviro.netview.registry.et.storage;

import com.obviro.netview.app.storage.StorageArrayActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class StorageRaidGroupMenuLocator extends AbstractMenuLocator {

  private static final String MSG_CAT = "menu.storagearray";

  static final String OPEN_ACTION_ID = "RaidGroupOpen";

  public StorageRaidGroupMenuLocator() {
    super(MSG_CAT, "STORAGE-StorageRaidGroup", "localization.storage_messages");
    this.addModule("storageArrayMenuAction", StorageArrayActionImpl.class);
  }

  @Override
  public List<BaseMenuDescriptor<?>> locate() {
    List<BaseMenuDescriptor<?>> items = new ArrayList<>();
    // msg(1) reads the same category key the array menu uses for its Open group, and editRaidGroup
    // goes to the bound module.
    items.add(MenuItem.create(OPEN_ACTION_ID, "storageArrayMenuAction", msg(1)).renderOnSelect()
        .action("editRaidGroup"));


    return items;
  }

}
