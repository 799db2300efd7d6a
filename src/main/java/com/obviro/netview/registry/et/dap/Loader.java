/*
 * Registers the DAP control panel on registry import. In order, it registers the message bundle,
 * one shared Open menu on five entity types, the cp_dap portlet and its permission, and then the
 * DAPModule bindings.
 */
package com.obviro.netview.registry.et.dap;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.dap.view.DAPControlPanelView;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {

    @Override
    public void register() {

        // DAP Control Panel
        Registry.register(RegistryType.MESSAGE_BUNDLE, "DAP", "localization.dap_messages");

        // A single locator instance is registered for all five types, so each of those menus gets
        // the same Open item.
        DAPMenuLocator locator = new DAPMenuLocator();
        Registry.register(RegistryType.CONTEXT_MENU, "EM_Alarm", locator);
        Registry.register(RegistryType.CONTEXT_MENU, "RC_NotificationHistory", locator);
        Registry.register(RegistryType.CONTEXT_MENU, "NR_Config", locator);
        Registry.register(RegistryType.CONTEXT_MENU, "RPReport", locator);
        Registry.register(RegistryType.CONTEXT_MENU, "AuditTrail", locator);

        Registry.registerPortletSummary("cp_dap", DAPControlPanelView.class);

        // Maps the cp_dap portlet to the same permission that the Open item requires for write
        // access.
        Registry.register(RegistryType.PERMISSION_MAPPING, "cp_dap", "RCCore:ConfigureDAPs");

        try {
            Factory.loadModules(new DAPModule());
        } catch (ConfigurationException ex) {
        }

    }
}
