/*
 * Registers what the UI needs for the Container entity and its ContainerTree view when the
 * registry imports this class. That covers the tree portlet, the message bundle, context menus,
 * the permission mapping, columns, the column dependency and a details-tab binding. The binding is
 * loaded last, through initFactory.
 */
package com.obviro.netview.registry.et.container;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.netview.app.container.ContainerTabProvider;
import com.obviro.netview.app.container.ContainerTreePortlet;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.TagMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.snapin.IDetailsTabProvider;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

@RegistryImport
public class Loader implements IRegistryImporter {

    public static final String VIEW_TYPE = "ContainerTree";

    @Override
    public void register() {
        Registry.registerPortletSummary(VIEW_TYPE, ContainerTreePortlet.class);
        Registry.register(RegistryType.MESSAGE_BUNDLE, "Container", "localization.container_messages");
        // Two locators are stacked on the Container type and three on the tree view. The tree gets
        // ViewLocator in place of the base locator, plus the shared TagMenuLocator and
        // DetailsMenuLocator singletons.
        Registry.register(RegistryType.CONTEXT_MENU, "Container", new ContainerManagerMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "Container", TagMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, VIEW_TYPE, new ContainerManagerMenuLocator.ViewLocator());
        Registry.register(RegistryType.CONTEXT_MENU, VIEW_TYPE, TagMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, VIEW_TYPE, DetailsMenuLocator.getInstance());
        PermissionManager.registerEntityToPerm("RCCore:InventoryContainers", "Container");
        Registry.registerColumns("Container", new ContainerColumns());
        ContainerColumns.registerDependent();
        Registry.register(RegistryType.CONTEXT_IGNORE, "Container", Boolean.TRUE);
        initFactory();
    }

    /**
     * Package-private. It binds the details tab provider for Container to ContainerTabProvider by
     * loading an inline binder module.
     */
    void initFactory() {
        try {
            Factory.loadModules(new AbstractModule() {

                @Override
                protected void configure() {
                    // This uses the same Container key as the registry entries in register().
                    bind(IDetailsTabProvider.class).as("Container").to(ContainerTabProvider.class);
                }

            });
        } catch (ConfigurationException ex) {
        }

    }
}
