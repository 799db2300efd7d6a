/*
 * Registers the Link entity type with the registry: its message bundle, two context menu locators,
 * its column definitions and the permission that governs it. LinkColumns chooses columns by view
 * context, always starting with Name and LinkType and then adding end-point columns whose set and
 * kind depend on the context.
 */
package com.obviro.netview.registry.et.link;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>Loader</code> class handles the registration of all the components,
 * resources etc.
 */
@RegistryImport
public class Loader implements IRegistryImporter {
    
    @Override
    public void register() {
        
        // registers the default location for localization files
        Registry.register(RegistryType.MESSAGE_BUNDLE, "Link", "localization.link_messages");
        
        // Two context menu locators are registered under the same Link key: the Link menu built
        // for entity type Link, followed by the shared DetailsMenuLocator instance.
        Registry.register(RegistryType.CONTEXT_MENU, "Link", new LinkMenuLocator("Link"));
        Registry.register(RegistryType.CONTEXT_MENU, "Link", DetailsMenuLocator.getInstance());
        
        Registry.register(RegistryType.COLUMN_DEFINITION, "Link", new LinkColumns());
        
        // Maps the RCCore:ConfigureLinks permission to Link; the same permission name is used in
        // the add, write and delete grants of the items that LinkMenuLocator builds.
        PermissionManager.registerEntityToPerm("RCCore:ConfigureLinks","Link");
    }

    /**
     * <code>LinkColumns</code> class defines the set of columns relevant to the Link object.
     */
    public static class LinkColumns implements IColumnRegistrant {
        @Override
        public List<ColumnDescriptor> apply(ViewContext vc) {
            // Example: SELECTION yields four columns with the two end-point ones optional, SUMMARY
            // yields the same four all required, and any other context yields six, with each
            // parent OWOID column placed before its end-point equipment column.
            List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
            imports.add(ColumnDescriptor.create("RedCell.Config.Link_Name"));
            imports.add(ColumnDescriptor.create("RedCell.Config.Link_LinkType").width(150));

            // In the selection view the end-point equipment columns are optional.
            if (vc == ViewContext.SELECTION) {
                imports.add(ColumnDescriptor.optional("RedCell.Config.Link_AEndPointEquipment"));
                imports.add(ColumnDescriptor.optional("RedCell.Config.Link_ZEndPointEquipment"));
            } else if (vc == ViewContext.SUMMARY) {
                imports.add(ColumnDescriptor.create("RedCell.Config.Link_AEndPointEquipment"));
                imports.add(ColumnDescriptor.create("RedCell.Config.Link_ZEndPointEquipment"));
            } else {
                imports.add(ColumnDescriptor.create("RedCell.Config.Link_AParentOWOID"));
                imports.add(ColumnDescriptor.create("RedCell.Config.Link_AEndPointEquipment"));
                imports.add(ColumnDescriptor.create("RedCell.Config.Link_ZParentOWOID"));
                imports.add(ColumnDescriptor.create("RedCell.Config.Link_ZEndPointEquipment"));
            }
            return imports;
        }
    }
}
