/*
 * Supplies the four summary columns for the Pool type: type, a computed percent-used column,
 * equipment OID and description. Any other view context yields null.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.view.PoolViewFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

public class PoolColumns implements IColumnRegistrant {

    @Override
    public List<ColumnDescriptor> apply(ViewContext vc) {

        if (vc == ViewContext.SUMMARY) {
            List<ColumnDescriptor> columns = Lists.newArrayList();
            columns.add(ColumnDescriptor.create("Pool_Type"));
            // A display title of % Used, a fixed width of 72 and the USED_COLUMN view are set
            // here. Loader separately registers the PercentFreeUsed view function for
            // Pool_PercentUsed.
            columns.add(ColumnDescriptor.create("Pool_PercentUsed").titleOverride("% Used").computed(true).width(72)
                    .view(PoolViewFunctions.USED_COLUMN));
            columns.add(ColumnDescriptor.create("Pool_EquipmentOID"));
            columns.add(ColumnDescriptor.create("Pool_Description"));
            return columns;
        }

        // Non-summary contexts get null rather than an empty list.
        return null;

    }

}
