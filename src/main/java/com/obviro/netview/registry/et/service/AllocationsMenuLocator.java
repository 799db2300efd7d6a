package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.menu.AllocationsActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class AllocationsMenuLocator extends AbstractMenuLocator
{
    public static final String MSG_CAT = "menu.allocations";
    public static final String DELETE_ACTION = "allocDeleteId";
    public static final String EDIT_ALLOC_ID = "editAllocMenu";
    public static final String NEW_MENU_ID = "allocNewMenu";
    public static final String NEW_DEVICE_ALLOC = "allocNewDevice";
    public static final String NEW_SYSTEM_ALLOC = "allocNewSystem";
    public static final String SYNC_ALLOCATIONS = "syncAllocations";

    public AllocationsMenuLocator()
    {
        // The first argument repeats MSG_CAT's value; msg(n) lookups depend on it.
        super("menu.allocations", "Allocation", "localization.services_messages");
        addModule("AllocationMenuActions", AllocationsActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate()
    {
        List<BaseMenuDescriptor<?>> items = new ArrayList<>();
        // This container names no module, unlike the items it holds, which each name
        // "AllocationMenuActions".
        MenuContainerDescriptor newMenu = ((MenuContainerDescriptor)MenuItem.createContainer("allocNewMenu", msg(1)).priority(0)).icon(msg(101));
        newMenu.add((BaseMenuDescriptor)MenuItem.create("allocNewDevice", "AllocationMenuActions", msg(2)).icon(msg(102)).actionNew("addDeviceAllocation"));
        newMenu.add((BaseMenuDescriptor)MenuItem.create("allocNewSystem", "AllocationMenuActions", msg(3)).icon(msg(103)).actionNew("addSystemAllocation"));
        // Edit takes priority 1 and needs exactly one selected row.
        items.add(MenuItem.create("editAllocMenu", "AllocationMenuActions", msg(4)).icon(msg(104)).priority(1).renderOnlySingleSelect().actionEdit("editAllocation"));
        items.add(MenuItem.createDefault("allocDeleteId").renderOnSelect().actionDelete());
        // The container, given priority 0, is added last; its position in the list follows from
        // priority, not from where it is added.
        items.add(newMenu);
        return items;
    }
}
