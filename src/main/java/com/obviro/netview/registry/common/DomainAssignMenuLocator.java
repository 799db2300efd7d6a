/*
 * Builds the one domain-assignment menu entry, and offers it only when NVManager reports MSP mode.
 * locate checks isMSPEnabled first and returns an immutable empty list when it is off. When it is
 * on, locate returns a one-element list holding the descriptor from getAccessAssignMenuItem. The
 * static getLabel and getIcon read keys 0 and 100 of the category through MessageFactory, so
 * callers can use them without an instance.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class DomainAssignMenuLocator extends AbstractMenuLocator {

    private static final String MSG_CAT = "menu.domainassign";

    private static final String DOMAIN_ACTID = "DomainAssignID";

    /**
     * Created eagerly when the class loads and handed out by getInstance; the constructor is
     * package-private, so code outside this package cannot create more instances.
     */
    private static final DomainAssignMenuLocator instance = new DomainAssignMenuLocator();

    DomainAssignMenuLocator() {
        super(MSG_CAT, "DOMAINASSIGN", "localization.messages");
        // The module id registered here must match the id named by the menu item built in
        // getAccessAssignMenuItem.
        addModule("mgrMenuActions", DefaultActionImpl.class);
    }

    public static DomainAssignMenuLocator getInstance() {
        return instance;
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        if (!isMSPEnabled()) {
            // Collections.emptyList is immutable, so callers must not add to the result on this
            // path.
            return Collections.emptyList();
        }

        List<BaseMenuDescriptor<?>> items = Lists.newArrayList();

        items.add(getAccessAssignMenuItem());

        return items;
    }

    public static boolean isMSPEnabled() {

        return NVManager.isMSPEnabled();
    }

    public static String getIcon() {
        return MessageFactory.get(MSG_CAT, 100);
    }

    public static String getLabel() {
        return MessageFactory.get(MSG_CAT, 0);
    }

    public UserMenuItemDescriptor getAccessAssignMenuItem() {
        // The item shows only when the "domainAssignEnabled" render method returns true, and it
        // runs "onDomainAssign"; it takes its label from key 0 and its icon from key 100.
        return MenuItem.create(this.uniqueId(DOMAIN_ACTID), "mgrMenuActions", msg(0))
                .icon(msg(100))
                .renderMethodResultsTrue("domainAssignEnabled")
                .action("onDomainAssign")
                .priority(100);

    }

}
