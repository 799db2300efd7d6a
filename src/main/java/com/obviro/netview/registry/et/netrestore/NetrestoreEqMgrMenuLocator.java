/*
 * Builds the netrestore submenu for a single piece of equipment: one container with six entries
 * for viewing, comparing, backing up, restoring, deploying and importing configurations. The
 * container is granted all three netrestore execute permissions, while each entry is granted only
 * one of them. All entries dispatch to the actions registered as "backupMenuAction", which the
 * constructor binds to NetrestoreActionImpl.
 */
package com.obviro.netview.registry.et.netrestore;

import com.obviro.netview.app.netrestore.NetrestoreActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu with the netrestore actions for single equipment.
 */
public class NetrestoreEqMgrMenuLocator extends AbstractMenuLocator {
    private static final String MSG_CAT = "menu.nr.backup";
    private static final String EXEC_NR_SELECT_ACTION_ID = "NREquipmentGroupNode";
    private static final String EXEC_BACKUP_SELECT_ACTION_ID = "NREquipmentBackup";
    private static final String EXEC_RESTORE_SELECT_ACTION_ID = "NREquipmentRestore";
    private static final String EXEC_DEPLOY_SELECT_ACTION_ID = "NREquipmentDeploy";
    private static final String EXEC_VIEW_CURRENT_CONFIG_ID = "NRViewCurrentConfig";
    private static final String EXEC_COMPARE_CURRENT_CONFIG_ID = "NRCompareCurrentConfig";
    private static final String EXEC_IMPORT_CONFIG_FILE_ID = "NRImportConfig";

    public NetrestoreEqMgrMenuLocator() {
        super(MSG_CAT, null, "localization.nr_backup_messages");
        addModule("backupMenuAction", NetrestoreActionImpl.class);
    }

    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // Label 2 and icon 102 match the group menu's container. The grant lists the backup,
        // restore and deploy permissions that the children below each use one at a time.
        MenuContainerDescriptor backupContainer =
                (MenuContainerDescriptor) MenuItem.createContainer(EXEC_NR_SELECT_ACTION_ID,
                        msg(2))
                        .grant(Perm.EXECUTE("NR:ConfigureNetrestoreBackup"),
                                Perm.EXECUTE("NR:ConfigureNetrestoreRestore"),
                                Perm.EXECUTE("NR:ConfigureNetrestoreDeploy"))
                        .icon(msg(102));

        // View and compare are added first even though their label indices, 7 and 6, are higher
        // than those of the backup entries. Their icons keep the offset of 100 (107 and 106).
        backupContainer.add(MenuItem.
                create(EXEC_VIEW_CURRENT_CONFIG_ID, "backupMenuAction", msg(7)).
                icon(msg(107)).
                grant(
                        Perm.EXECUTE("NR:ConfigureNetrestoreBackup"))
                .action("viewCurrent")
                .renderOnlySingleSelect());

        // Like view and import, compare is rendered only for a single selection. Backup, restore
        // and deploy have no such restriction.
        backupContainer.add(MenuItem.
                create(EXEC_COMPARE_CURRENT_CONFIG_ID, "backupMenuAction", msg(6)).
                icon(msg(106)).
                grant(
                        Perm.EXECUTE("NR:ConfigureNetrestoreBackup"))
                .action("compareCurrent")
                .renderOnlySingleSelect());

        // Backup, restore and deploy reuse indices 3 to 5 and 103 to 105 from the group menu but
        // call the Device action variants. Each is granted its own execute permission.
        backupContainer.add(MenuItem.
                create(EXEC_BACKUP_SELECT_ACTION_ID, "backupMenuAction", msg(3)).
                icon(msg(103)).
                grant(
                        Perm.EXECUTE("NR:ConfigureNetrestoreBackup"))
                .action("backupDevice")
        );

        backupContainer.add(MenuItem.
                create(EXEC_RESTORE_SELECT_ACTION_ID, "backupMenuAction", msg(4)).
                icon(msg(104)).
                grant(
                        Perm.EXECUTE("NR:ConfigureNetrestoreRestore"))
                .action("restoreDevice")
        );

        backupContainer.add(MenuItem.
                create(EXEC_DEPLOY_SELECT_ACTION_ID, "backupMenuAction", msg(5)).
                icon(msg(105)).
                grant(
                        Perm.EXECUTE("NR:ConfigureNetrestoreDeploy"))
                .action("deployDevice")
        );


        // Import is gated on the backup permission rather than a separate one, and is limited to a
        // single selection like view and compare. It uses label 8 and icon 108.
        backupContainer.add(MenuItem.
                create(EXEC_IMPORT_CONFIG_FILE_ID, "backupMenuAction", msg(8)).
                icon(msg(108)).
                grant(
                        Perm.EXECUTE("NR:ConfigureNetrestoreBackup"))
                .action("importConfig")
                .renderOnlySingleSelect()
        );

        items.add(backupContainer);

        return items;

    }
}
