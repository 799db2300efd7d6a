/*
 * Registers two mediation entity types, "MedServer" and "Partition". Each gets the shared
 * mediation message bundle, a column set, an initial sort column, a context menu and an
 * import/export type. Only MedServer also gets a permission mapping and a portlet summary view.
 */
package com.obviro.netview.registry.et.medserver;

import com.obviro.netview.app.mediation.view.MediationControlPanelView;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport(priority = 5)
public class Loader implements IRegistryImporter {

    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "MedServer",
                "localization.mediation_messages");

        Registry.register(RegistryType.MESSAGE_BUNDLE, "Partition",
                "localization.mediation_messages");

        Registry.registerColumns("MedServer", new RIMedColumns());
        Registry.registerColumns("Partition", new RIPartitionColumns());

        // Each initial sort key must name a column that its registrant returns. MedServer_Name is
        // the first column of RIMedColumns, and Partition_Name is the first column of
        // RIPartitionColumns.
        Registry.register(RegistryType.COLUMN_INITIAL_SORT, "MedServer", "MedServer_Name");
        Registry.register(RegistryType.COLUMN_INITIAL_SORT, "Partition", "Partition_Name");

        Registry.register(RegistryType.CONTEXT_MENU, "Partition", new PartitionMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "MedServer", new MedserverMenuLocator());

        Registry.register(RegistryType.IMPORT_EXPORT, "Partition", ImportExportType.PARTITION);
        Registry.register(RegistryType.IMPORT_EXPORT, "MedServer", ImportExportType.MEDSERVER);

        PermissionManager.registerEntityToPerm("", "MedServer");
        Registry.registerPortletSummary("MedServer", MediationControlPanelView.class);
    }
}
