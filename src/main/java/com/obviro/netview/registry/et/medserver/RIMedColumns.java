/*
 * Lists the columns for mediation servers in the order they are added: name, IP address, partition
 * reference and description. The same four descriptors are built anew on every call, whatever view
 * context is passed in.
 */
package com.obviro.netview.registry.et.medserver;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RIMedColumns implements IColumnRegistrant {

    public List<ColumnDescriptor> apply(ViewContext from) {
        List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

        imports
                .add(ColumnDescriptor.create("MedServer_Name"));

        imports
                .add(ColumnDescriptor.create("MedServer_IPAddress"));

        imports
                .add(ColumnDescriptor.create("MedServer_PartitionOID"));

        imports
                .add(ColumnDescriptor.create("MedServer_Description"));
        return imports;
    }
}
