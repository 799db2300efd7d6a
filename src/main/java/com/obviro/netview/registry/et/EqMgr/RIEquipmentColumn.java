/*
 * Supplies the column layout for the "Equipment" table and registers sort and view behaviour for
 * its entity name column. Every handled view context gets the same four columns: icon, entity
 * name, type and device description. Loader registers an instance as the column registrant and
 * then calls the static register.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RIEquipmentColumn implements IColumnRegistrant {

    /**
     * Registers the initial sort order and the view function of the equipment name column.
     */
    public static void register() {
        Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, "RedCell.Config.Equipment_EntityName", Boolean.TRUE);
        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "RedCell.Config.Equipment_EntityName", UserColumnFunctions.summary());
    }

    @Override
    public List<ColumnDescriptor> apply(final ViewContext view) {
        List<ColumnDescriptor> imports = null;
        switch (view) {
        case SUMMARY:
            imports = createSummary();
            break;
        case FULL:
            imports = createAll();
            break;
        case SELECTION:
            imports = createSelection();
            break;
        default:
            break;
        }
        return imports;
    }

    private List<ColumnDescriptor> createSummary() {
        final List<ColumnDescriptor> imports = new ArrayList<>();
        // The icon column takes a single-space title override, a width of 30 and
        // searchable(false), so its heading shows no text.
        imports.add(ColumnDescriptor.create("RedCell.Config.Equipment_Icon").titleOverride(" ").width(30).searchable(false));
        imports.add(ColumnDescriptor.create("RedCell.Config.Equipment_EntityName").width(325));
        imports.add(ColumnDescriptor.create("RedCell.Config.Equipment_CommonType").titleOverride("Type").width(85));
        imports.add(ColumnDescriptor.create("RedCell.Config.Equipment_DeviceDescription"));
        return imports;
    }

    private List<ColumnDescriptor> createSelection() {
        final List<ColumnDescriptor> imports = createSummary();
        return imports;
    }

    /**
     * Full and selection views reuse the summary builder unchanged, so changing createSummary
     * changes all three layouts.
     */
    private List<ColumnDescriptor> createAll() {
        final List<ColumnDescriptor> imports = createSummary();
        return imports;
    }
}
