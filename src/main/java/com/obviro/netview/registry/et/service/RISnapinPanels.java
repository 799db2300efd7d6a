/*
 * Registers, in one static pass, the panels (snap-ins) shown for several entity type keys. Each
 * private method builds entries for one key group and passes them to Registry.register under
 * RegistryType.SNAPIN_DEFINITION. There are two kinds of entry. One is a details panel built from
 * an NVPSnapConfig holding a list of attribute keys. The other binds a snap-in class to a string
 * id. register() is the only public entry and runs the groups one after another; the class keeps
 * no state, so each call of register() repeats every registration.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.snapin.ActionItemsSnap;
import com.obviro.netview.app.service.snapin.ActionNoteSnap;
import com.obviro.netview.app.service.snapin.AllocationsSnap;
import com.obviro.netview.app.service.snapin.PolicyViewSnap;
import com.obviro.netview.app.service.snapin.PoolAllocChartSnap;
import com.obviro.netview.app.service.snapin.PoolRangeSnap;
import com.obviro.netview.app.service.snapin.ServiceDiscoverySnap;
import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.service.IServiceDefs;

public class RISnapinPanels
    implements IServiceDefs
{
    /**
     * Ids passed to NVPSnapConfig.create for the details configs, each used by exactly one method
     * in this class; the titles beside them are shared ("Service Properties" for both service ids,
     * "Policy Properties" for both policy ids), so only the id tells those configs apart.
     */
    public static final String SERVICE_GENERAL_ID = "serviceGenId";
    public static final String SERVICE_TEMPLATE_GENERAL_ID = "serviceTemplGenId";
    public static final String POLICY_GENERAL_ID = "policyGenId";
    public static final String POLICY_TEMPLATE_GENERAL_ID = "policyTemplGenId";
    public static final String POOL_GENERAL_ID = "poolGenId";
    public static final String ACTION_GENERAL_ID = "actionGenId";
    
    /**
     * Calls the seven group methods in a fixed order; within one key the entries reach
     * Registry.register in call order, so for "SC_Service" the details config comes first, then
     * the view, discovery and action-items snap-ins.
     */
    public static void register()
    {
        serviceSnapins();
        serviceTemplateSnapins();
        poolSnapins();
        subnetSnapins();
        actionSnapins();
        policySnapins();
        policyTemplateSnapins();
    }
    
    /**
     * Registers three entries under "Pool": the details config through createPoolGeneral, then the
     * range snap-in and the allocation chart snap-in, each under its own id.
     */
    private static void poolSnapins() 
    {
        createPoolGeneral();
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "Pool",
                           SnapinDescriptor.create( "poolRangeSnapID", PoolRangeSnap.class ) );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "Pool",
                           SnapinDescriptor.create( "poolAllocSnapID", PoolAllocChartSnap.class ) );
    }
    
    private static void createPoolGeneral() 
    {
        // Every one of the ten keys added here carries the "Pool_" prefix, matching the
        // registration key used below.
        NVPSnapConfig gen = NVPSnapConfig.create( POOL_GENERAL_ID, "General" );
        gen.add( "Pool_Type" );
        gen.add( "Pool_PoolScope" );
        gen.add( "Pool_Description" );
        gen.add( "Pool_CustomerID" );
        gen.add( "Pool_EquipmentOID" );
        gen.add( "Pool_MaxAlloc" );
        gen.add( "Pool_Size" );
        gen.add( "Pool_Used" );
        gen.add( "Pool_PercentFree" );
        gen.add( "Pool_PercentUsed" );
        
        // createDetails takes the config instead of a snap-in class, so no separate id is passed;
        // the entry is identified by POOL_GENERAL_ID inside the config.
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "Pool", SnapinDescriptor.createDetails( gen ) );
        
    }
    
    /**
     * "Subnet" gets a single snap-in and no details config, unlike every other key registered in
     * this class.
     */
    private static void subnetSnapins() 
    {
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "Subnet",
                           SnapinDescriptor.create( "allocationsSnapID", AllocationsSnap.class ) );
    }
    
    /**
     * Both entries go under "RC-ActionItem", the same string that prefixes each attribute key in
     * createActionGeneral.
     */
    private static void actionSnapins() 
    {
        createActionGeneral();
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "RC-ActionItem", SnapinDescriptor.create( "actionviewid", ActionNoteSnap.class ) );
    }
    
    private static void createActionGeneral() 
    {
        // action item details
        NVPSnapConfig gen = NVPSnapConfig.create( ACTION_GENERAL_ID, "Action Item View" );
        // Eight attribute keys, each prefixed "RC-ActionItem_"; the title given above is "Action
        // Item View", where the pool config uses "General".
        gen.add( "RC-ActionItem_ID" );
        gen.add( "RC-ActionItem_SubjectOID" );
        gen.add( "RC-ActionItem_Title" );
        gen.add( "RC-ActionItem_Submitter" );
        gen.add( "RC-ActionItem_Owner" );
        gen.add( "RC-ActionItem_MessageType" );
        gen.add( "RC-ActionItem_Priority" );
        gen.add( "RC-ActionItem_Status" );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "RC-ActionItem", SnapinDescriptor.createDetails( gen ) );
    }
    
    /**
     * All four "SC_Service" entries come from here: details, view and discovery through helpers,
     * then the action-items snap-in registered inline.
     */
    private static void serviceSnapins() 
    {
        createServiceDetails();
        createServiceView();
        createServiceDiscovery();
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SC_Service", SnapinDescriptor.create( "actionItemsSnapID", ActionItemsSnap.class ) );
    }
    
    private static void createServiceDetails() 
    {
        // Service attribute keys carry a fully qualified prefix ending in "Service_" instead of
        // the bare registration key used for pools and action items.
        NVPSnapConfig gen = NVPSnapConfig.create( SERVICE_GENERAL_ID, "Service Properties" );
        gen.add( "com.obviro.redcell.service.Service_Name" );
        gen.add( "com.obviro.redcell.service.Service_ServiceID" );
        gen.add( "com.obviro.redcell.service.Service_Description" );
        gen.add( "com.obviro.redcell.service.Service_CustomerID" );
        gen.add( "com.obviro.redcell.service.Service_TechnologyType" );
        gen.add( "com.obviro.redcell.service.Service_State" );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SC_Service", SnapinDescriptor.createDetails( gen ) );
        
    }
    
    private static void createServiceView() 
    {
        // The pair "svsnapid" and ServiceViewSnap is registered again for "SCTemplate" in
        // serviceTemplateSnapins, so a change to one pairing should be made in both places.
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SC_Service", SnapinDescriptor.create( "svsnapid", ServiceViewSnap.class ) );
    }

    private static void createServiceDiscovery() 
    {
        // Same id and class as the third "SCTemplate" entry in serviceTemplateSnapins.
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SC_Service", SnapinDescriptor.create( "svcDiscGroupsId", ServiceDiscoverySnap.class ) );
    }

    /**
     * Mirrors the service group for "SCTemplate": a details config over ServiceTemplateEntity
     * attributes plus the same view and discovery snap-ins as "SC_Service", but with no
     * action-items snap-in.
     */
    private static void serviceTemplateSnapins() 
    {
        NVPSnapConfig gen = NVPSnapConfig.create( SERVICE_TEMPLATE_GENERAL_ID, "Service Properties" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_name" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_serviceId" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_description" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_customerId" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_technologyType" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_statusCode" );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SCTemplate", SnapinDescriptor.createDetails( gen ) );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                "SCTemplate", SnapinDescriptor.create( "svsnapid", ServiceViewSnap.class ) );

        Registry.register( RegistryType.SNAPIN_DEFINITION,
                "SCTemplate", SnapinDescriptor.create( "svcDiscGroupsId", ServiceDiscoverySnap.class ) );
    }

    /**
     * Registers a details config over ServicePolicyEntity attributes and then the policy view
     * snap-in for "SCPolicy"; the attributes run name, serviceId, description, customerId,
     * technologyType, as in the service configs, and end with state.
     */
    private static void policySnapins() 
    {
        NVPSnapConfig gen = NVPSnapConfig.create( POLICY_GENERAL_ID, "Policy Properties" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_name" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_serviceId" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_description" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_customerId" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_technologyType" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_state" );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SCPolicy", SnapinDescriptor.createDetails( gen ) );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SCPolicy", SnapinDescriptor.create( "pvsnapid", PolicyViewSnap.class ) );
        
    }

    /**
     * Same shape as policySnapins for "SCPolicyTemplate", reusing the "pvsnapid" id and
     * PolicyViewSnap; only the config id, the entity prefix and the last attribute (statusCode)
     * differ.
     */
    private static void policyTemplateSnapins() 
    {
        NVPSnapConfig gen = NVPSnapConfig.create( POLICY_TEMPLATE_GENERAL_ID, "Policy Properties" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_name" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_serviceId" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_description" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_customerId" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_technologyType" );
        gen.add( "com.obviro.redcell.service.inventory.dataview.PolicyTemplateEntity_statusCode" );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SCPolicyTemplate", SnapinDescriptor.createDetails( gen ) );
        
        Registry.register( RegistryType.SNAPIN_DEFINITION,
                           "SCPolicyTemplate", SnapinDescriptor.create( "pvsnapid", PolicyViewSnap.class ) );
        
    }

}
