/*
 * Registers the "AuditTrail" entity in one pass: its message bundle, view functions for four
 * columns, and its column dependencies and summary columns. It also registers export mapping,
 * snapin flags, context menu, descending initial sort and permission key. It finishes with a
 * summary snapin and a control-panel portlet with its own permission mapping.
 */
package com.obviro.netview.registry.et.audit;

import com.obviro.netview.app.audit.AuditDefControlPanelView;
import com.obviro.netview.app.audit.snapin.AuditJobSummaryView;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

/**
 * Registers the audit trail entity and its views with the registry.
 */
@RegistryImport
public class Loader implements  IRegistryImporter
{

    @Override
    public void register()
    {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "AuditTrail",
                "localization.audit_messages");

        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "com.obviro.redcell.audit.AuditTrail_UserID",
                UserColumnFunctions.userColumn(1));

        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "com.obviro.redcell.audit.AuditTrail_Action",
                UserColumnFunctions.actionColumn(2));

        // The state icon column is rendered as an image with tooltip driven by AuditTrail_State.
        // The same state attribute is registered as a column dependency and as the export mapping
        // of this icon column.
        Registry.register(
                RegistryType.COLUMN_VIEW_FUNCTION,
                "com.obviro.redcell.audit.AuditTrail_StateIcon",
                ColumnFunctions
                        .imageWithTooltip("com.obviro.redcell.audit.AuditTrail_State"));

        Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "com.obviro.redcell.audit.AuditTrail_SubjectOID",
                UserColumnFunctions
                        .summary("com.obviro.redcell.audit.AuditTrail_SubjectOID"));

        // JobID is not in AuditSummaryColumns, so it is tied to the entity only through this
        // dependency.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "AuditTrail",
                "com.obviro.redcell.audit.AuditTrail_JobID");

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "AuditTrail",
                "com.obviro.redcell.audit.AuditTrail_State");

        Registry.registerColumns("AuditTrail", new AuditSummaryColumns());

        Registry.register(RegistryType.ATTR_EXPORT_MAPPING, "com.obviro.redcell.audit.AuditTrail_StateIcon",
                "com.obviro.redcell.audit.AuditTrail_State");

        // These are two separate flags: layout-none gets Boolean.TRUE, and default-exclude gets an
        // autoboxed true.
        Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, "AuditTrail", Boolean.TRUE);

        Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, "AuditTrail", true);

        Registry.register(RegistryType.CONTEXT_MENU, "AuditTrail",
                new AuditMenuLocator());

        Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING,
                "AuditTrail", Boolean.TRUE);

        // register perm key
        PermissionManager.registerEntityToPerm("RCCore:ConfigureAuditTrail",
                "AuditTrail");
        
        
        Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION,
                "AuditTrail",
                SnapinDescriptor.create("auditJobDetailsId", AuditJobSummaryView.class));

        // The portlet "cp_auditactiondef" is mapped to "RCCore:ConfigureAuditTrailDisable" below,
        // a different key from the "RCCore:ConfigureAuditTrail" key tied to the entity above.
        Registry.registerPortletSummary("cp_auditactiondef",
                AuditDefControlPanelView.class);

        Registry.register(RegistryType.PERMISSION_MAPPING, "cp_auditactiondef",
                "RCCore:ConfigureAuditTrailDisable");
    }

}
