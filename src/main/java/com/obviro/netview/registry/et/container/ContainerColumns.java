/*
 * Supplies the column layouts for Container entities according to the view context the registry
 * asks for, and registers one column dependency for them. apply picks one of three private
 * builders. Each builder creates a fresh list holding the same three column ids (name,
 * description, ownerOID) in the same order. Only the selection list differs: it attaches a summary
 * view function to the name column.
 */
package com.obviro.netview.registry.et.container;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class ContainerColumns implements IColumnRegistrant {

    @Override
    public List<ColumnDescriptor> apply(ViewContext from) {
        // Only SUMMARY, FULL and SELECTION are handled. Any other context yields null rather than
        // an empty list, so callers must check for null.
        switch (from) {
        case SUMMARY:
            return createSummary();
        case FULL:
            return createAll();
        case SELECTION:
            return createSelection();
        default:
            return null;
        }
    }

    /**
     * This is static and is called by the container Loader right after the column registrant is
     * registered. It records Container_parent as a column dependency of the Container type.
     */
    public static void registerDependent() {
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "Container", "com.obviro.redcell.container.Container_parent");
    }

    private List<ColumnDescriptor> createSummary() {

        List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_name"));
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_description"));
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_ownerOID"));

        return columns;
    }

    private List<ColumnDescriptor> createSelection() {

        List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

        // This is the only place the name column gets the summary view function. The description
        // and ownerOID entries match the summary and full lists.
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_name").view(UserColumnFunctions.summary()));
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_description"));
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_ownerOID"));

        return columns;
    }

    private List<ColumnDescriptor> createAll() {

        List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_name"));
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_description"));
        columns.add(ColumnDescriptor.create("com.obviro.redcell.container.Container_ownerOID"));

        return columns;
    }

}
