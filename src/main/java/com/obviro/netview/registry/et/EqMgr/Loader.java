/*
 * Registers everything the equipment manager views need with the shared Registry: a message
 * bundle, a tooltip, context menus, detail attributes, columns, view functions, a portlet summary
 * and permission mappings, for the entity types "EquipmentManager", "RC_EquipmentGroup" and
 * "Equipment". Column, entity and snap-in setup is handed to the static helpers in RISnapinPanels,
 * RIColumn, RIDerivedEntity and RIEquipmentColumn, each called once from register(). register()
 * ends by calling initFactory, which binds a terminal portlet view through the binder Factory.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.app.eqmgr.portlet.EquipmentDetailsPortlet;
import com.obviro.netview.app.eqmgr.snapin.EqMgrVlanNetworkSummary;
import com.obviro.netview.common.view.BooleanViewFunction;
import com.obviro.netview.common.view.CVImageViewFunction;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.RITaskMenuLocator;
import com.obviro.netview.registry.et.link.LinkMenuLocator;
import com.obviro.netview.registry.et.performance.PerformanceMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvsi.inventory.base.IEquipmentDefs;
import com.obviro.web.component.terminal.TerminalPortlet;

@RegistryImport
public class Loader implements IRegistryImporter, EQMGRViewDefs {

    @Override
    public void register() {
        Registry.register(RegistryType.MESSAGE_BUNDLE, "EquipmentManager", "localization.eqmgr_messages");

        Registry.registerToolTip("EquipmentManager", "RedCell.Config.EquipmentManager_IPAddress", ToolTipContext.EQUIPMENT_MANAGER_IP);

        Registry.register(RegistryType.MINIMIZED_SUPPORTS_MULTISELECTION, "EquipmentManager", Boolean.TRUE);
        // Five context menu locators are registered under the same "EquipmentManager" key, here
        // and at the link locator below; three of them take the entity type name in their
        // constructor and one is a shared instance from getInstance.
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new EqMgrMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new DirectAccessMenuLocator("EquipmentManager"));
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", RITaskMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new PerformanceMenuLocator("EquipmentManager"));
        Registry.register(RegistryType.CONTEXT_MENU, "RC_EquipmentGroup", new EqMgrGroupMenuLocator());

        Registry.register(RegistryType.CONTEXT_MENU, "EquipmentManager", new LinkMenuLocator("EquipmentManager"));

        RISnapinPanels.register();
        Registry.register(RegistryType.DETAILS_VIEW_ATTRIBUTES, "EquipmentManager", IEquipmentDefs.EQPMGR_DETAILS);

        // RIColumn.registerDerived registers the column overrides and dependencies before an
        // RIColumn instance is registered as the column registrant for the same entity type on the
        // next line.
        RIColumn.registerDerived();
        Registry.registerColumns("EquipmentManager", new RIColumn());

        Registry.registerViewFunction(BooleanViewFunction.create("False", "True"), "RedCell.Config.EquipmentManager_Relocatable");
        // The %s placeholder yields image files of the form /images/alerts/status-<value>.png, the
        // same path pattern that RIColumn.HealthStatusFunction builds for its status column.
        Registry.registerViewFunction(CVImageViewFunction.create("/images/alerts/status-%s.png", true),
                "RedCell.Config.EquipmentManager_HealthStatus");

        // RIDerivedEntity registers its meta definition under "EquipmentManagerDetails", the same
        // key the portlet summary on the next line uses.
        RIDerivedEntity.registerDerived();
        Registry.registerPortletSummary("EquipmentManagerDetails", EquipmentDetailsPortlet.class);

        PermissionManager.registerEntityToPerm("RCCore:ConfigureManagedObjects", "EquipmentManager");
        // RCCore:ConfigureLinks is also the permission string RISnapinPanels puts on the link
        // details and VLAN summary snap-ins, and this line maps it to the VLAN summary class name.
        PermissionManager.registerEntityToPerm("RCCore:ConfigureLinks", EqMgrVlanNetworkSummary.class.getName());

        Registry.registerColumns("Equipment", new RIEquipmentColumn());
        RIEquipmentColumn.register();
        Registry.register(RegistryType.CONTEXT_MENU, "Equipment", DetailsMenuLocator.getInstance());
        initFactory();
    }

    /**
     * Binds IDropinPortletView under the name "TerminalPortlet" to the TerminalPortlet class
     * through an anonymous AbstractModule passed to Factory.loadModules.
     */
    void initFactory() {
        try {
            Factory.loadModules(new IModule[] { new AbstractModule() {

                @Override
                protected void configure() {
                    bind(IDropinPortletView.class).as("TerminalPortlet").to(TerminalPortlet.class);
                }
            } });
        } catch (ConfigurationException e) {

        }
    }

}
