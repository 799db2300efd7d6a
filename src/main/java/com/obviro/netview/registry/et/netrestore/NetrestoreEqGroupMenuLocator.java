/*
 * Builds the netrestore submenu for equipment groups: one container holding backup, restore and
 * deploy entries, each dispatched to the actions registered as "backupMenuAction". Unlike the
 * single-equipment menu, neither the container nor its items carry permission grants or
 * single-selection limits.
 */
package com.obviro.netview.registry.et.netrestore;

import com.obviro.netview.app.netrestore.NetrestoreActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu with the netrestore actions for equipment groups.
 */
public class NetrestoreEqGroupMenuLocator extends AbstractMenuLocator {
    private static final String MSG_CAT = "menu.nr.backup";
    private static final String EXEC_NR_SELECT_ACTION_ID = "NRGroupGroupNode";
    private static final String EXEC_BACKUP_SELECT_ACTION_ID = "NRGroupBackup";
    private static final String EXEC_RESTORE_SELECT_ACTION_ID = "NRGroupRestore";
    private static final String EXEC_DEPLOY_SELECT_ACTION_ID = "NRGroupDeploy";

    public NetrestoreEqGroupMenuLocator() {
        // The entity type argument is null. The Loader attaches this locator to
        // "RC_EquipmentGroup" when it registers it.
        super(MSG_CAT, null, "localization.nr_backup_messages");
        addModule("backupMenuAction", NetrestoreActionImpl.class);
    }

    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // The container takes label index 2 and icon index 102, and each child keeps the same
        // offset of 100: backup uses 3 and 103, restore 4 and 104, deploy 5 and 105. These
        // indices, category and bundle are the same as in NetrestoreEqMgrMenuLocator.
        MenuContainerDescriptor backupContainer =
                (MenuContainerDescriptor) MenuItem.createContainer(EXEC_NR_SELECT_ACTION_ID,
                        msg(2)).icon(msg(102));
        // The child actions are the group variants (backupGroup, restoreGroup, deployGroup). The
        // single-equipment menu calls the Device variants instead.
        backupContainer.add(MenuItem.
                create(EXEC_BACKUP_SELECT_ACTION_ID, "backupMenuAction",
                        msg(3)).
                icon(msg(103)).
                action("backupGroup")
        );

        backupContainer.add(MenuItem.
                create(EXEC_RESTORE_SELECT_ACTION_ID, "backupMenuAction",
                        msg(4)).
                icon(msg(104)).
                action("restoreGroup")
        );

        backupContainer.add(MenuItem.
                create(EXEC_DEPLOY_SELECT_ACTION_ID, "backupMenuAction",
                        msg(5)).
                icon(msg(105)).
                action("deployGroup")
        );

        items.add(backupContainer);

        return items;

    }
}
