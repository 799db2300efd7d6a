/*
 * Builds the context menu for maintenance log entries. It offers a create item and an edit item,
 * both dispatched to the action class that the constructor registers as a module, and both granted
 * only with write permission on managed-object configuration.
 */
package com.obviro.netview.registry.et.maintenancelog;

import com.obviro.netview.app.maintenancelog.MaintenanceLogActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceLogMenuLocator extends AbstractMenuLocator {
    public static final String MSG_CAT = "menu.maintlog";
    public static final String NEW_ID = "maintLogNew";
    public static final String EDIT_ID = "maintLogEdit";

    /**
     * The name given to addModule must stay equal to the second argument of each MenuItem.create
     * call below, because that name is how the items refer to MaintenanceLogActionImpl.
     */
    public MaintenanceLogMenuLocator() {
        super(MSG_CAT, "RC_ServiceLog", "localization.maintenancelog_messages");
        addModule("maintLogMenuAction", MaintenanceLogActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // Label and icon indices come in pairs offset by 100: 0 and 100 here, 1 and 101 for edit.
        // The new item gets priority -1 and the edit item 0.
        items.add(MenuItem.create(NEW_ID, "maintLogMenuAction", msg(0)).icon(msg(100))
                .priority(-1).action("onNewMaintenanceLog")
                .grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));

        // Unlike the new item, whether edit is rendered is tied to the result of the action method
        // named "edit".
        items.add(MenuItem.create(EDIT_ID, "maintLogMenuAction", msg(1)).icon(msg(101))
                .priority(0).action("onEditMaintenanceLog")
                .renderMethodResultsTrue("edit")
                .grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));
        return items;

    }
}
