/*
 * Supplies the two correlation menu items for alarms, binding the module escorMenuAction to
 * CorrelationActionImpl. Both items require WRITE on EM:ConfigureAlarms.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.CorrelationActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class CorrelationMenuLocator extends AbstractMenuLocator {
    static final String MSG_CAT = "menu.correlation";
    static final String ADD_ACTION_ID = "addCorrel";
    static final String REMOVE_ACTION_ID = "removeCorrel";

    public CorrelationMenuLocator() {
        // The message category literal equals MSG_CAT, and the items are registered for the
        // EM_Alarm entity key.
        super("menu.correlation", "EM_Alarm", "localization.eventservices");
        this.addModule("escorMenuAction", CorrelationActionImpl.class);
    }

    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList();
        // Adding a correlation sets no render rule, while removing one is limited to a single
        // selected row. The ids match ADD_ACTION_ID and REMOVE_ACTION_ID as literals, so the two
        // must be changed together.
        items.add(MenuItem
                .create("addCorrel", "escorMenuAction", this.msg(0)).icon(this.msg(100)).grant(new Perm[]{Perm.WRITE("EM:ConfigureAlarms")}).action("addCorrelation"));
        items.add(MenuItem
                .create("removeCorrel", "escorMenuAction", this.msg(1))
                .icon(this.msg(101)).grant(new Perm[]{Perm.WRITE("EM:ConfigureAlarms")})
                .renderOnlySingleSelect().action("removeCorrelation"));
        return items;
    }
}
