/*
 * Builds the context menu for equipment groups. The constructor sets the message category, the
 * entity key RC_EquipmentGroup and the localization bundle, and binds the module name
 * equipmentGroupMenuAction to ResourceGroupActionImpl. Each call to locate then builds a new list
 * of descriptors. Every item names that module by the same string, so the module name and action
 * method names such as openGroup or deleteGroup must stay in step with the action class. Each icon
 * comes from msg at the label index plus 100, for example label 2 with icon 102.
 */
package com.obviro.netview.registry.et.equipmentgroup;

import com.obviro.netview.app.equipmentgroup.ResourceGroupActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class EquipmentGroupMenuLocator extends AbstractMenuLocator {

    /**
     * Message category handed to the superclass constructor.
     */
    public static final String MSG_CAT = "menu.eqpgroup";

    /**
     * Public ids of the menu items built in locate. Each is passed as the first argument of create
     * or createContainer, so renaming one changes the id of that item.
     */
    public static final String EXEC_NEW_ACTION_ID = "New";
    public static final String EXEC_NEW_STATIC_ACTION_ID = "NewStatic";
    public static final String EXEC_NEW_DYNAMIC_ACTION_ID = "NewDynamic";
    public static final String EXEC_OPEN_ACTION_ID = "Open";
    public static final String EXEC_DELETE_ACTION_ID = "Delete";
    public static final String EXEC_LINK_DISC_ACTION_ID = "LinkDiscovery";
    public static final String EXEC_OPEN_RESOURCE_ID = "OpenResource";

    public EquipmentGroupMenuLocator() {
        super(MSG_CAT, "RC_EquipmentGroup", "localization.equipmentgroup_messages");
        // Every item in locate names this same module string, so renaming it here means renaming
        // it at each create and createContainer call as well.
        addModule("equipmentGroupMenuAction", ResourceGroupActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        //  New Group
        MenuContainerDescriptor newRoot = ((MenuContainerDescriptor) MenuItem
                .createContainer(EXEC_NEW_ACTION_ID, "equipmentGroupMenuAction", msg(1)).priority(-1)).icon(msg(101))
                .grant(new Perm[] {Perm.ADD("RCCore:ConfigureEquipGroups")});

        items.add(newRoot);
        newRoot.add(MenuItem.create(EXEC_NEW_STATIC_ACTION_ID, "equipmentGroupMenuAction", msg(2))
                .icon(msg(102)).actionNew("newStaticGroup"));
        newRoot.add(MenuItem.create(EXEC_NEW_DYNAMIC_ACTION_ID, "equipmentGroupMenuAction", msg(3))
                .icon(msg(103)).actionNew("newDynamicGroup"));

        //  Open Group
        items.add(MenuItem
                .create(EXEC_OPEN_ACTION_ID, "equipmentGroupMenuAction", msg(4)).priority(0).icon(msg(104)).renderOnlySingleSelect()
                .actionEdit("openGroup").priority(0));

        //	Delete Group

        items.add((
                MenuItem
                        .create(EXEC_DELETE_ACTION_ID, "equipmentGroupMenuAction", msg(5))
                        .priority(2).icon(msg(105))).renderOnSelect().actionDelete("deleteGroup").lower());

        //	Execute Link Discovery

        items.add(MenuItem.create(EXEC_LINK_DISC_ACTION_ID, "equipmentGroupMenuAction", msg(10)).icon(msg(110))
                .renderOnSelect().action("executeLinkDiscovery").grant(new Perm[] {Perm.WRITE("RCCore:ConfigureLinks")}));

        //  Open Resource option

        items.add(MenuItem
                .create(EXEC_OPEN_RESOURCE_ID, "equipmentGroupMenuAction", msg(11)).priority(2).icon(msg(111)).renderOnSelect()
                .action("editGeneral").priority(1).grant(new Perm[] {Perm.WRITE("RCCore:ConfigureManagedObjects")}));

        return items;
    }

}
