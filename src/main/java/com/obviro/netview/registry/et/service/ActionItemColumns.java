package com.obviro.netview.registry.et.service;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

public class ActionItemColumns
    implements IColumnRegistrant
{

    public ActionItemColumns()
    {
    }

    @Override
    public List<ColumnDescriptor> apply(ViewContext vc)
    {
        // Columns are offered only for the FULL view context; every other context, including a
        // null argument, falls to the null branch.
        if(vc == ViewContext.FULL)
        {
            // Insertion order is kept, so the list order below is the order the descriptors are
            // handed back.
            List<ColumnDescriptor> columns = Lists.newArrayList();
            columns.add(ColumnDescriptor.create("RC-ActionItem_ID"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_Status"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_Submitter"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_Owner"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_UserGroup"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_Title"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_SubjectOID"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_SecondaryType"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_Date"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_CompleteByDate"));
            columns.add(ColumnDescriptor.create("RC-ActionItem_HasSolution"));
            return columns;
        } else
        {
            // Callers get null rather than an empty list for non-FULL contexts and must check for
            // it.
            return null;
        }
    }
}
