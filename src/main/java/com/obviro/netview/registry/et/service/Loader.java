/*
 * Registers the pool, allocation, subnet, customer, work order, action item, service discovery,
 * service, template and policy entity types with the static Registry and PermissionManager. For
 * each key it records some mix of message bundle, summary columns, context menu locators, column
 * dependencies, import/export type and permission key. The IRegistryImporter method register()
 * runs the private helpers in a fixed sequence, then the snap-in and detail panel registrations,
 * then loads one binder module. The helpers share no fields; everything they produce is written
 * into those static registries.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.core.EntityPDFView;
import com.obviro.netview.app.service.ServiceDetailsViewPermChecker;
import com.obviro.netview.app.service.editor.ServiceEditorPortlet;
import com.obviro.netview.app.service.editor.ServicePreviewPortlet;
import com.obviro.netview.app.service.snapin.ActionItemsSnap;
import com.obviro.netview.app.service.view.PoolViewFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.CommonEntityMenuLocator;
import com.obviro.netview.registry.common.TagMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.netview.ui.component.details.IDetailsTabPermChecker;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport
public class Loader implements IRegistryImporter {

    /**
     * Calls each helper once, in the order listed. registerMessages runs first, so the bundle for
     * SC_Service, Pool, Allocation, RC-ActionItem and SC-ServiceDiscoveryGroup is registered
     * before any of their columns or menu locators.
     */
    public void register() {

        registerMessages();
        registerPoolTypes();
        registerPoolAllocations();
        registerActionItemTypes();
        registerSubnetTypes();
        registerCustomerTypes();
        registerWorkOrders();
        registerServiceDiscovery();
        registerServices();
        registerServiceTemplates();
        registerPolicies();
        registerPolicyTemplates();
        registerPolicyServices();

        RISnapinPanels.register();
        DetailPanels.register();

        // An anonymous module binds IDetailsTabPermChecker under the name serviceDetailsPermKey to
        // ServiceDetailsViewPermChecker. A ConfigurationException is caught and ignored, so
        // register() still returns normally and every Registry entry made above stays in place.
        try {
            Factory.loadModules(new IModule[] { new AbstractModule() {

                protected void configure() {
                    bind(IDetailsTabPermChecker.class).as("serviceDetailsPermKey")
                            .to(ServiceDetailsViewPermChecker.class);
                }
            }
            });
        } catch (ConfigurationException e) {
            //well we tried...
        }

    }

    private void registerServiceDiscovery() {

        // Two locators are registered under the same key: the discovery-specific one first, then
        // the shared DetailsMenuLocator singleton.
        Registry.register(RegistryType.CONTEXT_MENU, "SC-ServiceDiscoveryGroup", new ServiceDiscoveryMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "SC-ServiceDiscoveryGroup", DetailsMenuLocator.getInstance());

        Registry.register(RegistryType.MINIMIZED_SUPPORTS_MULTISELECTION, "SC-ServiceDiscoveryGroup", Boolean.TRUE);

        Registry.registerColumns("SC-ServiceDiscoveryGroup", new ServiceDiscoveryColumns());

        // RIWizardPanels.register() is called from this helper rather than from register(). It
        // therefore runs after the discovery columns and before the discovery import/export entry.
        RIWizardPanels.register();

        Registry.register(RegistryType.IMPORT_EXPORT, "SC-ServiceDiscoveryGroup", ImportExportType.SERVICE_DISCOVERY);

    }

    private void registerMessages() {

        // All five keys point at the single localization.services_messages bundle.
        // PoolsMenuLocator passes the same bundle name to its superclass.
        Registry.register(RegistryType.MESSAGE_BUNDLE, "SC_Service", "localization.services_messages");
        Registry.register(RegistryType.MESSAGE_BUNDLE, "Pool", "localization.services_messages");
        Registry.register(RegistryType.MESSAGE_BUNDLE, "Allocation", "localization.services_messages");

        Registry.register(RegistryType.MESSAGE_BUNDLE, "RC-ActionItem", "localization.services_messages");
        Registry.register(RegistryType.MESSAGE_BUNDLE, "SC-ServiceDiscoveryGroup", "localization.services_messages");

    }

    private void registerPoolTypes() {

        //register columns
        Registry.registerColumns("Pool", new PoolColumns());

        // Pool gets three locators: PoolsMenuLocator for the edit, delete and new actions,
        // followed by the shared common-entity and details singletons.
        Registry.register(RegistryType.CONTEXT_MENU, "Pool", new PoolsMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "Pool", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "Pool", DetailsMenuLocator.getInstance());

        //register column dependencies
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "Pool", "Pool_PoolScope");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "Pool", "Pool_Used");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "Pool", "Pool_Size");

        // The instance returned by PercentFreeUsed.getInstance() is registered for both the
        // percent-used and percent-free column names. PoolColumns marks Pool_PercentUsed as
        // computed and gives it the USED_COLUMN view.
        Registry.registerViewFunction(PoolViewFunctions.PercentFreeUsed.getInstance(), "Pool_PercentUsed");
        Registry.registerViewFunction(PoolViewFunctions.PercentFreeUsed.getInstance(), "Pool_PercentFree");

        // The permission key comes first and the entity key second. Here POOL:Pool governs the
        // Pool type.
        PermissionManager.registerEntityToPerm("POOL:Pool", "Pool");

    }

    private void registerPoolAllocations() {

        Registry.register(RegistryType.CONTEXT_MENU, "Allocation", new AllocationsMenuLocator());

        PermissionManager.registerEntityToPerm("POOL:Allocation", "Allocation");

    }

    private void registerServices() {

        Registry.registerPortletSummary("ServiceEditor", ServiceEditorPortlet.class);
        Registry.registerPortletSummary("ServicePreview", ServicePreviewPortlet.class);

        Registry.registerColumns("SC_Service", new ServiceColumns());
        ServiceColumns.registerDependent();
        Registry.register(RegistryType.CONTEXT_MENU, "SC_Service", new ServicesMenuLocator("SC_Service"));
        Registry.register(RegistryType.CONTEXT_MENU, "SC_Service", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SC_Service", CommonEntityMenuLocator.getInstance());

        // ImportExportType.SERVICE is shared by five keys: SC_Service, SCTemplate, SCPolicy,
        // SCPolicyService and SCPolicyTemplate.
        Registry.register(RegistryType.IMPORT_EXPORT, "SC_Service", ImportExportType.SERVICE);

        // SC:ServiceManager governs SC_Service, SCTemplate and SCPolicyTemplate. SC:ServicePolicy
        // governs SCPolicy and SCPolicyService.
        PermissionManager.registerEntityToPerm("SC:ServiceManager", "SC_Service");

        // Only SC_Service and SC-WorkOrder are passed to EntityPDFView.registerAsObject.
        EntityPDFView.registerAsObject("SC_Service");

    }

    private void registerServiceTemplates() {

        // These dependency names are a fully qualified data view class name plus a field suffix,
        // unlike the short Pool_ and RC-ActionItem_ names used elsewhere.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "SCTemplate",
                "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_capabilities");

        // Each service-family key builds its own ServicesMenuLocator from the same string it is
        // registered under. Keep the two equal when renaming a key.
        Registry.register(RegistryType.CONTEXT_MENU, "SCTemplate", new ServicesMenuLocator("SCTemplate"));
        Registry.register(RegistryType.CONTEXT_MENU, "SCTemplate", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SCTemplate", CommonEntityMenuLocator.getInstance());

        Registry.register(RegistryType.IMPORT_EXPORT, "SCTemplate", ImportExportType.SERVICE);

        PermissionManager.registerEntityToPerm("SC:ServiceManager", "SCTemplate");

    }

    private void registerPolicies() {

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "SCPolicy",
                "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_capabilities");

        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicy", new ServicesMenuLocator("SCPolicy"));
        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicy", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicy", CommonEntityMenuLocator.getInstance());

        Registry.register(RegistryType.IMPORT_EXPORT, "SCPolicy", ImportExportType.SERVICE);

        PermissionManager.registerEntityToPerm("SC:ServicePolicy", "SCPolicy");

    }

    private void registerPolicyServices() {

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "SCPolicyService",
                "com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_capabilities");

        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicyService", new ServicesMenuLocator("SCPolicyService"));
        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicyService", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicyService", CommonEntityMenuLocator.getInstance());

        Registry.register(RegistryType.IMPORT_EXPORT, "SCPolicyService", ImportExportType.SERVICE);

        // Of the four template and policy keys, only SCPolicyService registers summary columns.
        // SCTemplate, SCPolicy and SCPolicyTemplate register none.
        Registry.registerColumns("SCPolicyService", new PolicyServiceColumns());

        PermissionManager.registerEntityToPerm("SC:ServicePolicy", "SCPolicyService");

    }

    private void registerPolicyTemplates() {

        Registry.register(RegistryType.COLUMN_DEPENDENCY, "SCPolicyTemplate",
                "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_capabilities");

        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicyTemplate", new ServicesMenuLocator("SCPolicyTemplate"));
        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicyTemplate", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SCPolicyTemplate", CommonEntityMenuLocator.getInstance());

        Registry.register(RegistryType.IMPORT_EXPORT, "SCPolicyTemplate", ImportExportType.SERVICE);

        PermissionManager.registerEntityToPerm("SC:ServiceManager", "SCPolicyTemplate");

    }

    private void registerSubnetTypes() {

        Registry.register(RegistryType.CONTEXT_MENU, "Subnet", new SubnetsMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "Subnet", DetailsMenuLocator.getInstance());

        // Subnet's dependencies use the com.obviro.redcell.pool.SubnetPool_ prefix, not a Subnet_
        // prefix.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "Subnet", "com.obviro.redcell.pool.SubnetPool_OwnerOID");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "Subnet", "com.obviro.redcell.pool.SubnetPool_Name");

        PermissionManager.registerEntityToPerm("POOL:Subnet", "Subnet");

    }

    private void registerWorkOrders() {

        PermissionManager.registerEntityToPerm("SC:WorkOrders", "SC-WorkOrder");

        Registry.registerColumns("SC-WorkOrder", new WorkOrderColumns());
        Registry.register(RegistryType.CONTEXT_MENU, "SC-WorkOrder", new WorkOrderMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "SC-WorkOrder", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SC-WorkOrder", DetailsMenuLocator.getInstance());

        // SC-WorkOrder_Status is the only column dependency for work orders.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "SC-WorkOrder", "SC-WorkOrder_Status");

        EntityPDFView.registerAsObject("SC-WorkOrder");

    }

    private void registerCustomerTypes() {

        // SC-Customer is the only key flagged ENTITY_NEW_SUPPORTED. It is also the only one given
        // TagMenuLocator, and it gets no CommonEntityMenuLocator.
        Registry.register(RegistryType.ENTITY_NEW_SUPPORTED, "SC-Customer", Boolean.TRUE);
        Registry.register(RegistryType.CONTEXT_MENU, "SC-Customer", new CustomerMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "SC-Customer", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "SC-Customer", TagMenuLocator.getInstance());

        Registry.register(RegistryType.IMPORT_EXPORT, "SC-Customer", ImportExportType.CUSTOMER);

        PermissionManager.registerEntityToPerm("SC:CustomerManager", "SC-Customer");

    }

    private void registerActionItemTypes() {

        Registry.register(RegistryType.CONTEXT_MENU, "RC-ActionItem", new ActionItemsMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "RC-ActionItem", CommonEntityMenuLocator.getInstance());
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItem", "RC-ActionItem_Note");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItem", "RC-ActionItem_Response");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItem", "RC-ActionItem_Owner");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItem", "RC-ActionItem_SubjectType");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItem", "RC-ActionItem_DefinitionOID");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItem", "RC-ActionItem_SolutionList");

        // RC-ActionItemDefinition receives column dependencies only. No menus, columns or
        // permission are registered for it in this file.
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItemDefinition",
                "RC-ActionItemDefinition_DefaultMessageType");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItemDefinition",
                "RC-ActionItemDefinition_DefaultPriority");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItemDefinition",
                "RC-ActionItemDefinition_DefaultNote");
        Registry.register(RegistryType.COLUMN_DEPENDENCY, "RC-ActionItemDefinition",
                "RC-ActionItemDefinition_SolutionList");

        Registry.registerColumns("RC-ActionItem", new ActionItemColumns());

        PermissionManager.registerEntityToPerm("RCCore:ActionItems", "RC-ActionItem");
        // The same RCCore:ActionItems permission is also mapped from the fully qualified class
        // name of ActionItemsSnap, so two keys resolve to one permission.
        PermissionManager.registerEntityToPerm("RCCore:ActionItems", ActionItemsSnap.class.getName());

    }

}
