/*
 * Supplies the context menu for notification binding object definitions. The constructor registers
 * the module bindObjDefMenuAction against BindObjectDefActionImpl, and locate returns one item
 * that opens a definition for editing.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.BindObjectDefActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class BindObjectDefMenuLocator extends AbstractMenuLocator {
    public static final String MSG_CAT = "menu.bindobjdef";
    static final String OPEN_MI = "BindObjDefOpen";

    public BindObjectDefMenuLocator() {
        // The first literal here matches MSG_CAT, so a change to one must be copied to the other.
        super("menu.bindobjdef", "NotificationBindingObjectDefinition", "localization.eventservices");
        this.addModule("bindObjDefMenuAction", BindObjectDefActionImpl.class);
    }

    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // The id literal equals OPEN_MI. The item appears only for a single selection and carries
        // no permission grant.
        items.add(MenuItem.create("BindObjDefOpen", "bindObjDefMenuAction", this.msg(4))
                .icon(this.msg(400)).actionEdit("openBindObjectDef").priority(0).renderOnlySingleSelect());
        return items;
    }
}
