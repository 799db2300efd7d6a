/*
 * Supplies the context menu for mediation servers. It registers the server action class as a
 * module, but locate adds no items. It uses the same message category as PartitionMenuLocator.
 */
package com.obviro.netview.registry.et.medserver;

import com.obviro.netview.app.mediation.view.MedServerActionsImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;

import java.util.ArrayList;
import java.util.List;

public class MedserverMenuLocator extends AbstractMenuLocator {

    private static final String MSG_CAT = "menu.partition";

    public MedserverMenuLocator() {
        super(MSG_CAT, "MedServer", "localization.mediation_messages");
        addModule("medserverMenuAction", MedServerActionsImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        // A new empty list is returned on every call, so the menu registered for MedServer has no
        // entries.
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        return items;
    }

}
