/*
 * Builds the context menu for adaptive CLI run-history entries. The constructor hands the base
 * class a message category, the entity key "AC_RunHistory" and the "localization.acli_messages"
 * bundle, and registers the action implementation under the module name "ACLIMenuActions". Every
 * item that locate() creates names that same module. Each call to locate() returns a new list of
 * five items, labelled msg(1) to msg(5) with icons msg(101) to msg(105).
 */
package com.obviro.netview.registry.et.adaptivecli;

import com.obviro.netview.app.adaptivecli.ACLIHistoryActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.adaptivecli.IACLIDefs;
import com.google.common.collect.Lists;

import java.util.List;

public class ACLIHistoryMenuLocator extends AbstractMenuLocator implements  IACLIDefs
{

    static final String MSG_CAT = "menu.history";

    static final String HISTORY_ID = "ACLIHistoryViewId";

    static final String JOB_ID = "ACLIHistoryJobId";

    static final String COMPARE_ID = "ACLIHistoryCompId";

    static final String DELETE_ID = "ACLIHistoryDelId";

    static final String EXECUTE_ID = "ACLIHistoryExecId";

    public ACLIHistoryMenuLocator()
    {
        super(MSG_CAT, "AC_RunHistory", "localization.acli_messages");

        // This module name is the one that each MenuItem.create call in locate() passes as its
        // second argument, so renaming it means changing all five items too.
        addModule("ACLIMenuActions", ACLIHistoryActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate()
    {
        List<BaseMenuDescriptor<?>> items = Lists.newArrayList();

        // History renders only for a single selection, while delete renders on any selection. Job,
        // compare and execute each depend on a named method of the action module returning true.
        items.add(MenuItem.create(HISTORY_ID, "ACLIMenuActions", msg(1))
                .icon(msg(101)).renderOnlySingleSelect().action("historyAction").priority(1));

        items.add(MenuItem.create(JOB_ID, "ACLIMenuActions", msg(2)).icon(msg(102))
                .renderMethodResultsTrue("jobAllowed").action("jobAction").priority(2));

        items.add(MenuItem.create(COMPARE_ID, "ACLIMenuActions", msg(3)).icon(msg(103))
                .renderMethodResultsTrue("compareAllowed").action("compareAction").priority(3));

        // Delete is the only item wired through actionDelete instead of action.
        items.add(MenuItem.create(DELETE_ID, "ACLIMenuActions", msg(4)).icon(msg(104))
                .renderOnSelect().actionDelete("deleteAction").priority(4));

        // Execute is added last but carries priority 0, below history's 1, so the insertion order
        // here differs from the priority order 0 to 4.
        items.add(MenuItem.create(EXECUTE_ID, "ACLIMenuActions", msg(5)).icon(msg(105))
                .renderMethodResultsTrue("executeAllowed").action("executeAction").priority(0));

        return items;
    }

}
