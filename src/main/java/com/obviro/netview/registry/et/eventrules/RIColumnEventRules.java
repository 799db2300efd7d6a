/*
 * Supplies the column list for the NotificationMapping entity. Selection and summary views get a
 * shorter set, and every other view context gets a fuller set.
 */
package com.obviro.netview.registry.et.eventrules;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

/**
 * The column definitions for NotificationMapping entity.
 */
public class RIColumnEventRules implements IColumnRegistrant
{

    @Override
    public List<ColumnDescriptor> apply(final ViewContext vc)
    {

        // These are reference comparisons, so a null context falls through to createAll() without
        // throwing. Every context except SELECTION and SUMMARY gets the full list.
        if ( (vc == ViewContext.SELECTION) || (vc == ViewContext.SUMMARY) )
        {
            return createSummary();
        }

        return createAll();
    }

    /**
     * Used in summary or selection
     * @return the summary columns
     */
    private List<ColumnDescriptor> createSummary()
    {
        // Six columns: the full list minus Description. Each call returns a new ArrayList, so a
        // caller that modifies it does not affect later calls.
        final List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_Name"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_MappingCategory"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_MappingType"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_NotificationName"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_Enabled"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_System"));

        return imports;
    }

    private List<ColumnDescriptor> createAll()
    {
        // Seven columns: the summary set with Description inserted after NotificationName, keeping
        // the other columns in the same relative order.
        final List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_Name"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_MappingCategory"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_MappingType"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_NotificationName"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_Description"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_Enabled"));
        imports.add(ColumnDescriptor.create("com.obviro.redcell.notifications.NotificationMapping_System"));

        return imports;
    }


}
