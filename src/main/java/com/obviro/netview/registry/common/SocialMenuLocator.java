/*
 * Builds one share menu item, unless HIDE_SOCIAL_FEATURES is registered under ADHOC, in which case
 * locate returns an empty list. The label and icon come from MessageFactory keys made by appending
 * "title" and "icon" to the category prefix. The constructor is public and the class has no shared
 * instance, so each caller builds its own.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.IRegistryDefs;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.google.common.collect.Lists;

import java.util.List;

public class SocialMenuLocator extends AbstractMenuLocator implements IRegistryDefs {

    /**
     * The trailing dot makes the appended keys "menu.social.share.title" and
     * "menu.social.share.icon".
     */
    public static final String MSG_CAT = "menu.social.share.";

    public SocialMenuLocator() {
        super(MSG_CAT, "Social_ID");
        addModule("mgrMenuActions", DefaultActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = Lists.newArrayList();
        
        // The registry check runs on every locate call, so registering the flag hides the item
        // from then on.
        if (Registry.isRegistered(RegistryType.ADHOC, "HIDE_SOCIAL_FEATURES") )
            return items;

        // The item runs "shareAsset" on the module registered in the constructor and shows only
        // when "shareUsersEnabled" returns true.
        UserMenuItemDescriptor shareMenu = MenuItem.create(uniqueId("shareUserMain"), "mgrMenuActions", getLabel())
            .action("shareAsset")
            .renderMethodResultsTrue("shareUsersEnabled")
            .icon(getIcon());

        items.add(shareMenu);

        return items;
    }

    public static String getIcon() {
    	return MessageFactory.get(MSG_CAT + "icon");
    }

    public static String getLabel() {
    	return MessageFactory.get(MSG_CAT + "title");
    }
}
