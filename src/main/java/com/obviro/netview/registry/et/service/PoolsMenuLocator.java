/*
 * Builds the Pool context menu: a single-selection edit item, the default delete item, and a New
 * container gated by the add permission on POOL:Definition. The container holds device pool,
 * system pool and allocation entries. The constructor ties labels to the menu.pool category and
 * the shared services bundle, and registers PoolActionImpl under the PoolMenuActions name that
 * each custom item refers to.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.menu.PoolActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class PoolsMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.pool";

    public static final String DELETE_ACTION = "poolDeleteId";

    public static final String EDIT_POOL_ID = "editPoolMenu";

    public static final String NEW_MENU_ID = "poolNewMenu";
    public static final String NEW_DEVICE_POOL = "poolNewDevice";
    public static final String NEW_SYSTEM_POOL = "poolNewSystem";
    public static final String NEW_ALLOCATION = "poolNewAlloc";

    public PoolsMenuLocator() {
        super(MSG_CAT, "Pool", "localization.services_messages");
        // PoolMenuActions must match the module name passed to MenuItem.create below, or the items
        // no longer refer to PoolActionImpl.
        addModule("PoolMenuActions", PoolActionImpl.class);
    }

    /* (non-Javadoc)
     * @see com.obviro.netview.registry.common.AbstractMenuLocator#locate()
     */
    @Override
    public List<BaseMenuDescriptor<?>> locate() {

        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // Each custom item's icon key is its label key plus 100. For example, edit uses msg(4)
        // with icon msg(104), and New uses msg(1) with icon msg(101).
        items.add(MenuItem.create(EDIT_POOL_ID, "PoolMenuActions", msg(4)).icon(msg(104))
                .priority(0).renderOnlySingleSelect().actionEdit("editPool"));

        items.add(MenuItem.createDefault(DELETE_ACTION).renderOnSelect().actionDelete().lower());

        // The grant applies to the container. Priority -3 against the edit item's 0 sets their
        // relative placement.
        MenuContainerDescriptor newMenu = MenuItem.createContainer(NEW_MENU_ID, msg(1)).priority(-3).icon(msg(101))
                .grant(Perm.ADD("POOL:Definition"));
        newMenu.add(MenuItem.create(NEW_DEVICE_POOL, "PoolMenuActions", msg(2)).icon(msg(102))
                .actionNew("addPool"));
        newMenu.add(MenuItem.create(NEW_SYSTEM_POOL, "PoolMenuActions", msg(3)).icon(msg(103))
                .actionNew("addSystemPool"));
        // Only the allocation entry requires exactly one selected row. The device pool and system
        // pool entries carry no selection rule.
        newMenu.add(MenuItem.create(NEW_ALLOCATION, "PoolMenuActions", msg(5)).icon(msg(105))
                .renderOnlySingleSelect().actionNew("addAllocation"));

        items.add(newMenu);

        return items;

    }

}
