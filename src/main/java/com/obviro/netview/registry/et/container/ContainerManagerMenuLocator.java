/*
 * Builds the Container context-menu entries, each routed to the action module registered as
 * containerMenuAction. Labels and icons come from msg(n): labels use keys 0 to 4, and each
 * matching icon key is the label key plus 100 (open is 1 and 101). The base locator serves
 * Container rows with new, open, delete and two refresh items. The nested ViewLocator serves the
 * container tree with only the two refresh items plus one item handled by the equipment-group
 * action module.
 */
package com.obviro.netview.registry.et.container;

import com.obviro.netview.app.container.ContainerActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.msg.IMessages;

import java.util.ArrayList;
import java.util.List;

public class ContainerManagerMenuLocator extends AbstractMenuLocator {

    private static final String MSG_CAT = "menu.container";

    private static final String NEW_ACTION_ID = "ContainerNew";
    static final String OPEN_ACTION_ID = "ContainerOpen";
    private static final String DELETE_ACTION_ID = "ContainerDelete";
    static final String REFRESH_ACTION_ID = "RefreshContainer";
    static final String REFRESH_ALARM_ACTION_ID = "RefreshContainerAlarm";

    public ContainerManagerMenuLocator() {
        super(MSG_CAT, "Container", "localization.container_messages");
        // Binds the name containerMenuAction to ContainerActionImpl. ViewLocator inherits this
        // binding because its implicit constructor calls this one.
        addModule("containerMenuAction", ContainerActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {

        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        items.add(MenuItem.create(NEW_ACTION_ID, "containerMenuAction", msg(0)).icon(msg(100)).actionNew("newContainer").priority(0));
        // Open and delete render only for a single selection, and they are further gated on
        // showEdit and showDelete respectively. Delete is marked lower instead of being given a
        // priority.
        items.add(MenuItem.create(OPEN_ACTION_ID, "containerMenuAction", msg(1)).icon(msg(101)).renderOnlySingleSelect().actionEdit("openContainer").priority(1)
                .renderMethodResultsTrue("showEdit"));
        items.add(MenuItem.create(DELETE_ACTION_ID, "containerMenuAction", msg(2)).icon(msg(102)).renderOnlySingleSelect().actionDelete("deleteContainer").lower()
                .renderMethodResultsTrue("showDelete"));
        items.add(MenuItem.create(REFRESH_ACTION_ID, "containerMenuAction", msg(3)).icon(msg(103)).renderOnlySingleSelect().action("refreshContainer").priority(2));
        items.add(MenuItem.create(REFRESH_ALARM_ACTION_ID, "containerMenuAction", msg(4)).icon(msg(104)).renderOnlySingleSelect().action("refreshContainerAlarms")
                .priority(3));

        return items;
    }

    public static class ViewLocator extends ContainerManagerMenuLocator {

        @Override
        public List<BaseMenuDescriptor<?>> locate() {

            List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

            // Here refresh goes through actionEdit rather than action. The priorities in this menu
            // run 0, 1, 2 instead of the base menu's 2 and 3 for the refresh items.
            items.add(MenuItem.create(REFRESH_ACTION_ID, "containerMenuAction", msg(3)).icon(msg(103)).renderOnlySingleSelect().actionEdit("refreshContainer").priority(0));
            items.add(MenuItem.create(REFRESH_ALARM_ACTION_ID, "containerMenuAction", msg(4)).icon(msg(104)).renderOnlySingleSelect().action("refreshContainerAlarms")
                    .priority(1));

            // The last item takes its label and icon from the RC_EquipmentGroup messages
            // (menu.eqpgroup keys 11 and 111), not from this locator's category. It uses
            // renderOnSelect rather than single-select only, and it requires write permission on
            // RCCore:ConfigureManagedObjects.
            IMessages messages = MessageFactory.loadByType("RC_EquipmentGroup");
            items.add(MenuItem.create("OpenResource", "equipmentGroupMenuAction", messages.get("menu.eqpgroup", 11)).priority(2).icon(messages.get("menu.eqpgroup", 111))
                    .renderOnSelect().action("editGeneralContainer").grant(Perm.WRITE("RCCore:ConfigureManagedObjects")));

            return items;
        }
    }
}
