/*
 * Registers the NFV entity types in the application registry in one register call: a message
 * bundle, context-menu locators, import/export types, snap-in panels, record columns and
 * permission mappings. Each entity is identified by a string key such as "NFV-LicenseAccount", and
 * the same key recurs across these registration kinds. The permission names mapped near the end
 * are the ones the license locators pass to Perm grants. Most descriptor and record keys get
 * DetailsMenuLocator, and several also get an action locator, so those keys receive two
 * context-menu registrations.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport
public class NFVLoader implements IRegistryImporter {
    
    @Override
    public void register() {
        
        // Only the NetworkServiceDescriptor key is bound to the bundle here; LicenseActionImpl
        // loads its messages through this same key.
        Registry.register(RegistryType.MESSAGE_BUNDLE, "NFV-NetworkServiceDescriptor", "localization.nfv_messages");
        // The same DetailsMenuLocator instance from getInstance serves every key in this run.
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-NetworkServiceDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-PnfDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VirtualLinkDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-ConnectionPoint", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfDeploymentFlavor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-Vdu", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-Vnfc", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfcConnectionPoint", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfVirtualLinkDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfForwardingGraphDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-NetForwardingPathDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-NetForwardingConnectionDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-MonitoringAttributeDescriptor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VIM", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VimCapacity", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VDUReservation", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-Hypervisor", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VimController", DetailsMenuLocator.getInstance());
        
        //Record
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-NetworkServiceRecord", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfRecord", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VduRecord", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfcInstance", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-PnfRecord", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VirtualLinkRecord", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfVirtualLink", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-VnfccpInstance", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-ConnectionPointRecord", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-Dependency", DetailsMenuLocator.getInstance());
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-Constraint", DetailsMenuLocator.getInstance());
        
        //NFV descriptors registering actions menu
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-NetworkServiceDescriptor", NsdMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-VnfDescriptor", VnfdMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-PnfDescriptor", PnfdMenuLocator.getInstance() );

        Registry.register( RegistryType.CONTEXT_MENU, "NFV-MonitoringAttributeDescriptor", DescriptorsMenuLocator.getInstance() );
        // For the three license keys, the action locator is registered before the details locator,
        // the reverse of the order used for the other keys.
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-LicenseDescriptor", LicenseDescriptorMenuLocator.getInstance() );
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-LicenseDescriptor", DetailsMenuLocator.getInstance());

        Registry.register( RegistryType.CONTEXT_MENU, "NFV-LicenseRecord", LicenseRecordMenuLocator.getInstance() );
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-LicenseRecord", DetailsMenuLocator.getInstance());
        
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-LicenseAccount", LicenseAccountMenuLocator.getInstance() );
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-LicenseAccount", DetailsMenuLocator.getInstance());
        
        // NsRecordMenuLocator and VnfRecordMenuLocator serve only their own record type, while
        // NfvMenuLocator is shared by several record and infrastructure keys.
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-NetworkServiceRecord", NsRecordMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-VnfRecord", VnfRecordMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-PnfRecord", NfvMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-VirtualLinkRecord", NfvMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-VIM", NfvMenuLocator.getInstance() );
        // VimCapacity gets its own locator rather than the shared NfvMenuLocator used for NFV-VIM.
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-VimCapacity", VimCapacityMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-VDUReservation", NfvMenuLocator.getInstance() );
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-Hypervisor", NfvMenuLocator.getInstance() );
        
        

        // Six keys get an import/export type; the license record and license account keys get none
        // here.
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-VIM", ImportExportType.VIM);
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-NetworkServiceDescriptor", ImportExportType.NSD);
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-VnfDescriptor", ImportExportType.VNFD);
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-PnfDescriptor", ImportExportType.PNFD);
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-MonitoringAttributeDescriptor", ImportExportType.MONITORATTR);
        Registry.register(RegistryType.IMPORT_EXPORT, "NFV-LicenseDescriptor", ImportExportType.LICENSE_DESCRIPTOR);

        registerSnapins();
        
        // Snap-in panel registration is handed off to NfvRegisterSnapinPanels.
        NfvRegisterSnapinPanels.register();

        
        // Only the network service and VNF record keys get custom column sets, and a new column
        // object is created for each.
        Registry.registerColumns( "NFV-NetworkServiceRecord", new NsrColumns() );
        Registry.registerColumns( "NFV-VnfRecord", new VnfrColumns() );
        // Each dependency string names the status property on the matching record bean, tying the
        // registered columns to that field.
        Registry.register( RegistryType.COLUMN_DEPENDENCY, "NFV-NetworkServiceRecord", "com.obviro.nfv.record.inventory.NsRecordBean_statusValue" );
        Registry.register( RegistryType.COLUMN_DEPENDENCY, "NFV-VnfRecord", "com.obviro.nfv.record.inventory.VnfRecordBean_statusValue" );
        
        // Maps permission names to entity keys; NFV:VimInstance covers both NFV-VIM and
        // NFV-VimCapacity, so one permission applies to both.
        PermissionManager.registerEntityToPerm("NFV:VnfDescriptor", "NFV-VnfDescriptor");
        PermissionManager.registerEntityToPerm("NFV:PnfDescriptor", "NFV-PnfDescriptor");
        PermissionManager.registerEntityToPerm("NFV:NetworkServiceDescriptor", "NFV-NetworkServiceDescriptor");
        PermissionManager.registerEntityToPerm("NFV:VnfRecord", "NFV-VnfRecord");
        PermissionManager.registerEntityToPerm("NFV:NetworkServiceRecord", "NFV-NetworkServiceRecord");
        PermissionManager.registerEntityToPerm("NFV:VimInstance", "NFV-VIM");
        PermissionManager.registerEntityToPerm("NFV:VimInstance", "NFV-VimCapacity");
        PermissionManager.registerEntityToPerm("NFV:OssInstance", "NFV-OSS");
        PermissionManager.registerEntityToPerm("NFV:LicenseDescriptor", "NFV-LicenseDescriptor");
        PermissionManager.registerEntityToPerm("NFV:LicenseRecord", "NFV-LicenseRecord");
        // The license locators pass these same permission names to Perm.ADD, READ and DELETE, so a
        // rename has to be made in both places.
        PermissionManager.registerEntityToPerm("NFV:LicenseAccount", "NFV-LicenseAccount");
        
        // NFV-OSS gets its menus after its permission mapping, with the action locator registered
        // first and the details locator second.
        Registry.register( RegistryType.CONTEXT_MENU, "NFV-OSS", OssInstanceMenuLocator.getInstance() );
        Registry.register(RegistryType.CONTEXT_MENU, "NFV-OSS", DetailsMenuLocator.getInstance());
    }

    private static void registerSnapins() {
        
    }
}
