/*
 * Builds the context menu for storage array rows. The constructor hands the message category,
 * entity type and bundle to AbstractMenuLocator, and binds the module name storageArrayMenuAction
 * to StorageArrayActionImpl. Each custom item refers to that module name, so it must match across
 * the constructor and locate. locate builds a new list on each call: an Open group with three edit
 * entries, then Resync, Delete and Audit.
 */
package com.obviro.netview.registry.et.storage;

import com.obviro.netview.app.storage.StorageArrayActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class StorageArrayMenuLocator extends AbstractMenuLocator {

  /**
   * Category for the numbered msg(n) labels. StorageRaidGroupMenuLocator uses the same category.
   */
  private static final String MSG_CAT = "menu.storagearray";

  static final String OPEN_ACTION_ID = "StorageArrayOpen";
  static final String OPEN_GENERAL_ID = "openGeneral";
  static final String OPEN_AUTH_ID = "openAuth";
  static final String OPEN_MGMT_INTERFACE_ID = "openMgmtInt";
  static final String DELETE_ACTION_ID = "StorageArrayDelete";
  static final String RESYNC_ACTION_ID = "StorageArrayResync";
  static final String KPI_ACTION_ID = "StorageArrayKPI";
  static final String AUDIT_ACTION_ID = "StorageAudit";


  public StorageArrayMenuLocator() {
    super(MSG_CAT, "STORAGE-StorageArray", "localization.storage_messages");
    this.addModule("storageArrayMenuAction", StorageArrayActionImpl.class);
  }

  @Override
  public List<BaseMenuDescriptor<?>> locate() {

    List<BaseMenuDescriptor<?>> items = new ArrayList<>();    
	// The Open group has priority 0 and shows only for a single selection. The cast is needed
	// because priority returns a type without renderOnlySingleSelect. Label keys run 1, 5, 6, 7
	// and 2, and each icon key is its label key plus 100, e.g. msg(5) for the general entry and
	// msg(105) for its icon.
	MenuContainerDescriptor openGroup = ((MenuContainerDescriptor) MenuItem
			.createContainer(OPEN_ACTION_ID, "storageArrayMenuAction", msg(1))
			.priority(0)).renderOnlySingleSelect().icon(msg(101));
	// The general entry uses renderOnSelect, while the auth and management interface entries need
	// a single selection. Each maps to an edit action name for the bound module.
	openGroup.add(MenuItem.create(OPEN_GENERAL_ID, "storageArrayMenuAction", msg(5))
			.icon(msg(105)).renderOnSelect().actionEdit("editGeneral"));
	openGroup.add(MenuItem.create(OPEN_AUTH_ID, "storageArrayMenuAction", msg(6))
			.icon(msg(106)).renderOnlySingleSelect().actionEdit("editAuths"));
	openGroup.add(MenuItem.create(OPEN_MGMT_INTERFACE_ID, "storageArrayMenuAction", msg(7))
			.icon(msg(107)).renderOnlySingleSelect().actionEdit("editMgmtInterfaces"));
	items.add(openGroup);
	
    // Top-level items carry priorities 2, 3 and 4 after the Open group's 0. Delete and Audit are
    // default descriptors using built-in delete and audit actions instead of the module.
    items.add(MenuItem.create(RESYNC_ACTION_ID, "storageArrayMenuAction", msg(2))
        .icon(msg(102)).renderOnSelect().action("resyncStorageArray").priority(2));
    items.add(MenuItem.createDefault(DELETE_ACTION_ID)
        .renderOnSelect().actionDelete().priority(3));
    // Audit sets no render condition.
    items.add(MenuItem.createDefault(AUDIT_ACTION_ID).actionAudit().priority(4));
    return items;
  }
}
