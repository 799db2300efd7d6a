/*
 * Supplies the menu for port entities. The constructor registers the port action class and the
 * port message bundle. Each call to locate builds a new list: the edit item is always added, and
 * the access-assignment item is added only when MSP is enabled.
 */
package com.obviro.netview.app.port.menu;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.registry.common.DomainAssignMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class PortMenuLocator extends AbstractMenuLocator {

    public static final String MSG_CAT = "menu.ports";

    public PortMenuLocator() {
        super(MSG_CAT, "Port", "localization.ports_messages");
        addModule("PortsMenuActions",PortActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // The edit item renders only when exactly one entity is selected, and it invokes
        // PortActionImpl.onEdit. Its label comes from msg(0) and its icon from msg(100).
        items.add(MenuItem.create(EDIT_ACTION, PortActionImpl.FACTORY_ID, msg(0))
                .icon(msg(100))
                .priority(-5)
                .renderOnlySingleSelect()
                .actionEdit("onEdit"));
        // The assignment item comes from a shared locator instance and is given priority 100 here,
        // against -5 for the edit item.
        if (DomainAssignMenuLocator.isMSPEnabled()) {
            items.add(DomainAssignMenuLocator.getInstance().getAccessAssignMenuItem().priority(100));
        }
        return items;
    }

    /**
     * Menu item id for the edit entry.
     */
    final static String EDIT_ACTION = "editPortsId";

}
