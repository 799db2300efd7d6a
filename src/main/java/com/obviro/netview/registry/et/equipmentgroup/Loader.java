/*
 * Registers the equipment group entity under the key RC_EquipmentGroup: its message bundle, its
 * context menu locators, its list columns, the permission that governs it and its import/export
 * type. The columns are supplied by apply, because this object is passed to registerColumns as the
 * IColumnRegistrant.
 */
package com.obviro.netview.registry.et.equipmentgroup;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.RITaskMenuLocator;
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
    public Loader() {
    }

    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "RC_EquipmentGroup", "localization.equipmentgroup_messages");
        // This locator and the shared RITaskMenuLocator instance are both registered as context
        // menus under the same RC_EquipmentGroup key. A separate locator is registered for
        // EquipmentManager.
        Registry.register(RegistryType.CONTEXT_MENU, "RC_EquipmentGroup", new EquipmentGroupMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "RC_EquipmentGroup", RITaskMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new EqMgrGroupMenuLocator());
        Registry.registerColumns("RC_EquipmentGroup", this);
        // Maps the RCCore:ConfigureEquipGroups permission to this entity, which is the permission
        // the New container in EquipmentGroupMenuLocator grants on.
        PermissionManager.registerEntityToPerm("RCCore:ConfigureEquipGroups", "RC_EquipmentGroup");
        Registry.register(RegistryType.IMPORT_EXPORT, "RC_EquipmentGroup", ImportExportType.RESOURCE_GROUPS);
    }

    /**
     * Ignores the view context and builds a new list of three columns on every call. The name
     * column uses the summary view function, then the type and category columns follow, each with
     * a fixed title override.
     */
    public List<ColumnDescriptor> apply(ViewContext from) {
        List<ColumnDescriptor> imports = new ArrayList();
        imports.add(ColumnDescriptor.create("RC_EquipmentGroup_Name").titleOverride("Name").view(UserColumnFunctions.summary()));
        imports.add(ColumnDescriptor.create("RC_EquipmentGroup_Type").titleOverride("Type"));
        imports.add(ColumnDescriptor.create("RC_EquipmentGroup_CategoryOid").titleOverride("Category"));
        return imports;
    }
}
