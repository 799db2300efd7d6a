/*
 * Supplies the table columns for network service record views, choosing a column list by view
 * context. Selection and summary views get their own builder methods, and any other context,
 * including null (the checks use ==), falls through to the full list. All three builders currently
 * return the same six columns in the same order, so changing one view means editing only its own
 * method. Each call creates a new list.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class NsrColumns implements IColumnRegistrant {

    @Override
    public List<ColumnDescriptor> apply(ViewContext viewCtx) {
        if (viewCtx == ViewContext.SELECTION) {
            return createSelection();
        } else if (viewCtx == ViewContext.SUMMARY) {
            return createSummary();
        }
        return createAll();
    }

    /**
     * Column keys are the fully qualified bean class name, an underscore and the property name.
     * Only customerOid gets an explicit width of 120; the other columns take whatever width the
     * descriptor defaults to.
     */
    private List<ColumnDescriptor> createSummary() {
        List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_uuid"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_name"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_description"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_vendor"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_customerOid").width(120));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_status"));
        return list;
    }

    /**
     * Same six keys and the same width as the summary list, kept separate so the selection view
     * can diverge without affecting the others.
     */
    private List<ColumnDescriptor> createSelection() {
        List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_uuid"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_name"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_description"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_vendor"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_customerOid").width(120));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_status"));
        return list;
    }

    /**
     * Fallback for every context that is neither SELECTION nor SUMMARY.
     */
    private List<ColumnDescriptor> createAll() {
        List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_uuid"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_name"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_description"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_vendor"));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_customerOid").width(120));
        list.add(ColumnDescriptor.create("com.obviro.nfv.record.inventory.NsRecordBean_status"));
        return list;
    }

}
