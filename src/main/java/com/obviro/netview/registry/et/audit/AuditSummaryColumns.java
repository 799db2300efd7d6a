package com.obviro.netview.registry.et.audit;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Column registration to appear when this entity is being rendered as a summary.
 */
public class AuditSummaryColumns implements  IColumnRegistrant
{
    /**
     * Gives the summary context a fixed column order; every other context returns null rather than
     * an empty list.
     */
    @Override
    public List<ColumnDescriptor> apply(ViewContext vc)
    {

        // Only the summary context gets a fixed column list; other contexts return null.
        if (vc == ViewContext.SUMMARY) {
            List<ColumnDescriptor> columns = Lists.newArrayList();
            // Creation date leads, so summary rows are listed by when the entry was made.
            columns.add(ColumnDescriptor.create("com.obviro.redcell.audit.AuditTrail_CreationDate"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.audit.AuditTrail_SubjectOID"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.audit.AuditTrail_Action"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.audit.AuditTrail_UserID"));
            columns.add(ColumnDescriptor.create("com.obviro.redcell.audit.AuditTrail_StateIcon"));

            return columns;
        }
        else {
            return null;
        }

    }

}
