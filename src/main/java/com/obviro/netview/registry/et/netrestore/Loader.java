/*
 * Registers the netrestore configuration file types, the netrestore context menus for single
 * equipment and for equipment groups, and the scheduler panel bindings. register runs the two type
 * registrations first, then registers the menus, then loads NetrestoreModule, which maps schedule
 * names to panel classes.
 */
package com.obviro.netview.registry.et.netrestore;

import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.netrestore.config.snapin.ConfigFileLabelSnap;
import com.obviro.netview.app.performance.portlet.TopConfigChanges;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.netrestore.config.ConfigFileColumns;
import com.obviro.netview.registry.et.netrestore.config.ConfigFileMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {

    public void register() {

        registerTopConfigType();
        registerConfigFileType();

        //REGISTER NETRESTORE MENUS
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new NetrestoreEqMgrMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "RC_EquipmentGroup", new NetrestoreEqGroupMenuLocator());

        // Any failure while loading the module, including Errors caught as Throwable, is printed
        // and swallowed. register then still returns normally, and the types and menus registered
        // above stay in place.
        try {
            Factory.loadModules(new NetrestoreModule());
        } catch (ConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void registerConfigFileType() {

        // NR_Config is the full configuration-file type. It gets messages, a context menu, column
        // dependencies, multi-selection in minimized views and a label snap-in.
        Registry.register(RegistryType.MESSAGE_BUNDLE, "NR_Config", "localization.nr_backup_messages");

        Registry.register(RegistryType.CONTEXT_MENU, "NR_Config", new ConfigFileMenuLocator());
        PermissionManager.registerEntityToPerm("NR:ConfigureFiles", "NR_Config");

        // Each dependent column is registered with a separate call under the same NR_Config key.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Config", "NR_Config_FileSize");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Config", "NR_Config_Type");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "NR_Config", "NR_Config_InUse");

        Registry.register(RegistryType.MINIMIZED_SUPPORTS_MULTISELECTION, "NR_Config", true);

        Registry.registerColumns("NR_Config", new ConfigFileColumns());

        Registry.register(RegistryType.SNAPIN_DEFINITION, "NR_Config", SnapinDescriptor.create("configFileLabelId", ConfigFileLabelSnap.class));
    }

    /**
     * NRConfig is a key distinct from NR_Config and backs the top configuration changes portlet.
     * It shares the NR:ConfigureFiles permission and gets its own ConfigFileColumns instance,
     * without the menu, dependencies or snap-in.
     */
    public void registerTopConfigType() {
        PermissionManager.registerEntityToPerm("NR:ConfigureFiles", "NRConfig");

        Registry.registerPortletSummary("NRConfig", TopConfigChanges.class);

        Registry.registerColumns("NRConfig", new ConfigFileColumns());
    }

}
