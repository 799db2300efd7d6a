/*
 * Supplies the Vlan-specific context menu through a shared instance that Loader registers. The
 * constructor binds VlanActionImpl's FACTORY_ID to that class. locate() returns a single Edit item
 * that calls onEdit and is tied to the editEnabled result. This locator offers no New or Delete
 * item.
 */
package com.obviro.netview.registry.et.network;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class VlanMenuLocator extends AbstractMenuLocator {
    public static final String VLAN_INVTYPE = "Vlan";
    public static final String MSG_CAT = "menu.vlan.action";
    public static final String DETAILS_ACTION_ID = "vlanDetails";
    public static final String EDIT_ID = "vlanEdit";
    /**
     * Built once at class load and returned by getInstance.
     */
    static final VlanMenuLocator instance = new VlanMenuLocator();

    public static VlanMenuLocator getInstance() {
        return instance;
    }

    public VlanMenuLocator() {
        super(MSG_CAT, VLAN_INVTYPE, "localization.vlan_messages");
        addModule(VlanActionImpl.FACTORY_ID, VlanActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // Edit
        items.add(MenuItem.create(uniqueId(EDIT_ID), VlanActionImpl.FACTORY_ID, msg(5)).priority(0).renderMethodResultsTrue("editEnabled")
				.icon(msg(105))
				.actionEdit("onEdit"));
        return items;
    }
}
