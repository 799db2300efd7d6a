/*
 * Registers common inventory features into Registry: the component locator portlet, vendor and
 * filter import/export types, permission mappings, message bundles, portlet summaries, context
 * menus for many entity types and a branding version locator. All of this happens in one pass
 * through register(), with no state shared beyond the registry itself. The visualize portlets are
 * added only when the SYNVIS extension is not loaded. EquipmentManager, Port and Interface each
 * get two context-menu registrations: the visualize locator and the common entity locator.
 */
package com.obviro.netview.registry;

import com.obviro.netview.app.core.cpanel.CustomAttributeCPView;
import com.obviro.netview.app.core.cpanel.DataCustomization;
import com.obviro.netview.app.core.cpanel.settings.ApplicationSettingsView;
import com.obviro.netview.app.equipment.ComponentLocatorPortlet;
import com.obviro.netview.app.topology.VisualizePortlet;
import com.obviro.netview.common.view.AboutDriversDropin;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.support.IVersionDropin;
import com.obviro.netview.registry.common.CommonEntityMenuLocator;
import com.obviro.netview.registry.common.CustomAttributeMenuLocator;
import com.obviro.netview.registry.common.VisualizeMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.extensions.PortletExtensionUtil;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.locator.Locator;
import com.obviro.nvsi.core.model.ImportExportType;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Registers the common context menus, portlets and locators.
 * 
 */
@RegistryImport
public class RCCommonLoader implements IRegistryImporter {

    public void register() {
        registerComponentLocator();

        // Marks the vendor column summary as text only.
        Registry.register(RegistryType.COLUMN_SUMMARY_TEXTONLY, "RedCell.Config.EquipmentManager_Vendor", true);

        // Access to Vendor entities requires the ConfigureVendors permission; the next two lines
        // map the Vendor and Filter keys to their import/export types.
        PermissionManager.registerEntityToPerm("RCCore:ConfigureVendors", "Vendor");
        Registry.register(RegistryType.IMPORT_EXPORT, "Vendor", ImportExportType.VENDOR);
        Registry.register(RegistryType.IMPORT_EXPORT, "Filter", ImportExportType.FILTER);

        PermissionManager.registerEntityToPerm("EM:HeartbeatPolicy", "EM_HeartbeatPolicy");

        Registry.register(RegistryType.MESSAGE_BUNDLE, "MibBrowser", "localization.mibbrowser_messages");
        Registry.register(RegistryType.MESSAGE_BUNDLE, "EntityType", "localization.icon_overrides");

        // Every entity type that supports custom attributes gets the same menu locator instance.
        for (String et : CustomAttributeCPView.SUPPORTED_TYPES) {
            Registry.register(RegistryType.CONTEXT_MENU, et,  CustomAttributeMenuLocator.getInstance());
        }

        Registry.registerPortletSummary("rcdataconfig", DataCustomization.class);
        // The data customization portlet requires the inventory configuration permission.
        Registry.register(RegistryType.PERMISSION_MAPPING, "rcdataconfig", "RCCore:InventoryConfiguration");
        Registry.registerPortletSummary("AppSettings", ApplicationSettingsView.class);

        // visualize portlets are registered only when the SYNVIS extension is not loaded
        if (!PortletExtensionUtil.isExtensionLoaded("SYNVIS")) {
            Registry.registerPortletSummary("visualize", VisualizePortlet.class);
            Registry.registerPortletSummary("NetworkTopology", VisualizePortlet.class);
        }

        // One visualize locator instance is shared by all nine entity types below.
        VisualizeMenuLocator vlocator = new VisualizeMenuLocator();
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "Interface", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "Port", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "RC_EquipmentGroup", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "ContainerTree", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "SC_Service", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VIM", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-NetworkServiceRecord", vlocator);
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-NetworkServiceDescriptor", vlocator);
        

        // EquipmentManager, Port and Interface were already given the visualize locator above, so
        // each of these keys is registered twice under CONTEXT_MENU, once for each locator.
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "Port", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "Interface", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "EM_Alarm", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "RC_NotificationHistory", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "Contact", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "Location", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "AuditTrail", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "RC_Printer", CommonEntityMenuLocator.getInstance());

        // The anonymous locator builds its list on the first locate() and returns that same list
        // on every later call, so the about-drivers dropin is created once; two calls return one
        // list that holds one dropin.
        Registry.register(RegistryType.BRANDING_VERSION_LOCATOR, "*", new Locator<List<IVersionDropin>>() {

            List<IVersionDropin> located;

            @Override
            public List<IVersionDropin> locate() {
                if (located == null) {
                    located = Lists.newArrayList();
                    located.add(AboutDriversDropin.create());
                }
                return located;
            }

        });
    }

    private void registerComponentLocator() {
        // Kept in its own method and called first in register().
        Registry.registerPortletSummary("ComponentLocator", ComponentLocatorPortlet.class);

    }
}
