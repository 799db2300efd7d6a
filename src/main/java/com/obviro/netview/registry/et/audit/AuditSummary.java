/*
 * Defines the summary snapin for the "AuditTrail" entity type, naming four audit columns to
 * include. All four also appear in AuditSummaryColumns' summary list.
 */
package com.obviro.netview.registry.et.audit;

import com.obviro.netview.ui.component.rc.snapin.generic.AbstractPortletManagerSummarySnapin;

/**
 * Audit Summary snapin
 */
public class AuditSummary extends AbstractPortletManagerSummarySnapin
{
    @Override
    public String getEntityType()
    {
        return "AuditTrail";
    }

    @Override
    public String[] getIncludeColumns()
    {
        return new String[] { "com.obviro.redcell.audit.AuditTrail_UserID",
                "com.obviro.redcell.audit.AuditTrail_Action",
                "com.obviro.redcell.audit.AuditTrail_StateIcon",
                "com.obviro.redcell.audit.AuditTrail_SubjectOID" };
    }

}
