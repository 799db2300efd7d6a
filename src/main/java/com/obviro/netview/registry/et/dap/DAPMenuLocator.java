/*
 * Supplies a single Open item for DAP-related context menus. The item is handled by DAPActionImpl
 * under the name dapMenuAction and takes label key 1 and icon key 101.
 */
package com.obviro.netview.registry.et.dap;

import com.obviro.netview.app.dap.DAPActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class DAPMenuLocator extends AbstractMenuLocator {

    private static final String MSG_CAT = "dap.menu";

    private static final String OPEN_ACTION_ID = "ProfileOpen";

    public DAPMenuLocator() {
        super(MSG_CAT, "DAP", "localization.dap_messages");
        addModule("dapMenuAction", DAPActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {

        List<BaseMenuDescriptor<?>> items = new ArrayList<>();

        // The item needs write permission on RCCore:ConfigureDAPs, the same permission the DAP
        // Loader maps to the cp_dap panel.
        items.add(MenuItem.create(OPEN_ACTION_ID, "dapMenuAction", msg(1)).icon(msg(101)).grant(Perm.WRITE("RCCore:ConfigureDAPs")).action("open").priority(10).lower());

        return items;
    }

}
