package com.obviro.nvsi.audit;

import com.obviro.nvsi.inventory.dap.model.type.AuditTrailData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;

import java.util.List;

/**
 * The audit trail: the audit settings of the actions and the recorded audit trail entries.
 */
public interface IAuditService
{
    /**
     * This gives the audit settings of the actions, one AuditDef each.
     */
    SimpleModelParams<AuditDef> getAuditDefinitions();

    /**
     * This saves one action's setting, which its action key identifies.
     */
    ModificationParams saveAuditDefinition(AuditDef auditDef);

    /**
     * The audited components and action types, as one model.
     */
    SimpleModelParams<AuditTrailData> getAuditTypes();

    /**
     * Deletes the audit trail records of the given oids; the result's token reports the end.
     */
    ReturnParams deleteAuditRecords(List<String> oids);
}
