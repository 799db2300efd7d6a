/*
 * Supplies the context menu for partitions and registers the partition action class under
 * "partitionMenuAction". Its locate builds no items, so each call yields a new empty list.
 */
package com.obviro.netview.registry.et.medserver;

import com.obviro.netview.app.mediation.view.PartitionActionsImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;

import java.util.ArrayList;
import java.util.List;

public class PartitionMenuLocator extends AbstractMenuLocator {
    private static final String MSG_CAT = "menu.partition";

    public PartitionMenuLocator() {
        super(MSG_CAT, "Partition", "localization.mediation_messages");
        addModule("partitionMenuAction", PartitionActionsImpl.class);
    }

    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        return items;
    }
}
