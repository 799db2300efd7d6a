/*
 * Registers everything the DiscoveryProfile entity type needs under that one key when the registry
 * imports this class: message bundle, context menu locator, wizard panels, column set,
 * import/export type, initial sort and the permission-to-entity mapping. Passing this object to
 * registerColumns makes the registry call apply for the column list.
 */
package com.obviro.netview.registry.et.discovery;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.core.model.ImportExportType;

import java.util.ArrayList;
import java.util.List;

@RegistryImport
public class Loader implements IRegistryImporter, IColumnRegistrant {

    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "DiscoveryProfile",
                "localization.discovery_profile_messages");

        Registry.register(RegistryType.CONTEXT_MENU, "DiscoveryProfile",
                new DiscoveryProfileMenuLocator());

        RIWizardPanels.register();

        Registry.registerColumns("DiscoveryProfile", this);

        Registry.register(RegistryType.IMPORT_EXPORT, "DiscoveryProfile",
                ImportExportType.DISCOVERY_PROFILES);

        // Initial sort uses the Name column, the same id as the first column apply returns, paired
        // with a false COLUMN_INITIAL_SORT_OVERRIDE_DECENDING value below.
        Registry.register(RegistryType.COLUMN_INITIAL_SORT, "DiscoveryProfile",
                "com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_Name");
        Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, "DiscoveryProfile",
                false);
        
        // Links the RCCore:DiscoveryProfiles permission, which the menu's New container also
        // grants on, to this entity type.
        PermissionManager.registerEntityToPerm("RCCore:DiscoveryProfiles", "DiscoveryProfile");
    }

    /**
     * Ignores the view context and returns a new list of the same five profile columns on each
     * call; only Name gets the summary view function, and the rest use ColumnDescriptor defaults.
     */
    public List<ColumnDescriptor> apply(ViewContext from) {
        List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();

        imports
                .add(ColumnDescriptor.create("com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_Name").view(
                        UserColumnFunctions.summary()));

        imports.add(ColumnDescriptor.create("com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_Description"));

        imports.add(ColumnDescriptor.create("com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_Default"));

        imports.add(ColumnDescriptor.create("com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_IsScheduled"));

        imports.add(ColumnDescriptor.create("com.obviro.redcell.discovery.equipment.RCDiscoveryProfile_NextExecutionDate"));

        return imports;
    }
}
