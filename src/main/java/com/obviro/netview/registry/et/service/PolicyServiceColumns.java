/*
 * Supplies the summary column list for the SCPolicyService type, which Loader registers it under.
 * The list holds six PolicyServiceEntity data view columns: service id, name, technology type,
 * target OID, state and customer id.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

public class PolicyServiceColumns implements IColumnRegistrant {

    @Override
    public List<ColumnDescriptor> apply(ViewContext vc) {
        if (vc == ViewContext.SUMMARY) {
            // A fresh list is built on every call, so a caller that modifies the result does not
            // affect later calls.
            List<ColumnDescriptor> columns = Lists.newArrayList();
            columns.add(ColumnDescriptor.create("com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_serviceId"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_name"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_technologyType"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_targetOID"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_state"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_customerId"));
            return columns;
        }

        // Returns null, not an empty list, for every view context except SUMMARY.
        return null;
    }
}
