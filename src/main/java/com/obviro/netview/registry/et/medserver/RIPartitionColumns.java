/*
 * Lists the partition columns: name, description, domain and routing entries. New descriptors are
 * created on each call regardless of the view context. Partition_Name is also the initial sort
 * column that the mediation Loader registers.
 */
package com.obviro.netview.registry.et.medserver;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RIPartitionColumns implements IColumnRegistrant {

    public List<ColumnDescriptor> apply(ViewContext from) {
        List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

        imports.add(ColumnDescriptor.create("Partition_Name"));
        imports.add(ColumnDescriptor.create("Partition_Description"));
        imports.add(ColumnDescriptor.create("Partition_Domain"));
        imports.add(ColumnDescriptor.create("Partition_RoutingEntries"));
        return imports;
    }
}
