/*
 * Registers the snap-in panels for the storage array entity type, all under the
 * STORAGE-StorageArray key. register runs three steps in order: field-list panels built from the
 * arrays in StorageRegViewDefs, two component snap-ins for capacity and disk groups, then four
 * snap-ins under the summary definition type. Implementing EQMGRViewDefs and StorageRegViewDefs
 * lets their constants be used unqualified, and Loader calls register during import.
 */
package com.obviro.netview.registry.et.storage;

import com.obviro.netview.app.eqmgr.snapin.EquipmentAlarmsSummary;
import com.obviro.netview.app.storage.snapin.DiskGroupsSnap;
import com.obviro.netview.app.storage.snapin.StorageCapacitySnap;
import com.obviro.netview.registry.et.EqMgr.EQMGRViewDefs;
import com.obviro.netview.registry.et.audit.AuditSummary;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class RISnapinPanels implements EQMGRViewDefs, StorageRegViewDefs {


  /**
   * StorageCapacitySnap ends up registered twice: once as a snap-in definition and once as a
   * summary snap-in, each time with a different id.
   */
  public static void register() {

	    registerSnapin_SummaryView();
	    
    // Each descriptor pairs an id with the class that renders it. StorageArrayCapSnpId and
    // diskgroupsSnapID differ from the summary ids registered later.
    Registry.register(RegistryType.SNAPIN_DEFINITION, "STORAGE-StorageArray",
    				SnapinDescriptor.create("StorageArrayCapSnpId", StorageCapacitySnap.class));
    Registry.register(RegistryType.SNAPIN_DEFINITION, "STORAGE-StorageArray",
    				SnapinDescriptor.create("diskgroupsSnapID", DiskGroupsSnap.class));
    
    
    register_DetailsView();

  }


  private static void registerSnapin_EquipMgrDetails() {
    NVPSnapConfig general = NVPSnapConfig.create(EQUIP_GENERAL_SNAP_ID, "General");

    general.add("RedCell.Config.EquipmentManager_Name");
    general.add("RedCell.Config.EquipmentManager_Vendor");
    general.add("RedCell.Config.EquipmentManager_Location");
    general.add("RedCell.Config.EquipmentManager_Contact");
    general.composite().add("RedCell.Config.EquipmentManager_Icon")    	
        .add("RedCell.Config.EquipmentManager_Model").label("Icon");
    general.add("RedCell.Config.EquipmentManager_LastModified");
    general.add("RedCell.Config.EquipmentManager_DiscoveredDate");

	SnapinDescriptor descriptor = SnapinDescriptor.createDetailsTab("storageTabId", "Details");
    descriptor.addDetailsTab(general);
    descriptor.addDetailsTab(NVPSnapConfig.create(EQUIP_PROPS_SNAP_ID, "Properties", PROPERTIES_PANEL_FIELDS));
    descriptor.addDetailsTab(NVPSnapConfig.create(EQUIP_SETTINGS_SNAP_ID, "Settings", SETTINGS_PANEL_FIELDS));
    Registry.register(RegistryType.SNAPIN_DEFINITION, "STORAGE-StorageArray", descriptor);
    
   
  }
  
  /**
   * Each NVPSnapConfig names a panel id, a title and the attribute list it shows, and
   * createDetails wraps it in a descriptor. The config variable is reassigned only after the
   * previous config has been passed to Registry.register.
   */
  private static void registerSnapin_SummaryView() {

      NVPSnapConfig config = NVPSnapConfig.create("StorageArraySumm", "Summary",
    		  STORAGE_ARRAY_SUMM_PANEL_FIELDS);
      Registry.register(RegistryType.SNAPIN_DEFINITION, "STORAGE-StorageArray", 
    		  SnapinDescriptor.createDetails(config));

      config = NVPSnapConfig.create("StorageArrayConfig", "Storage Array Configuration",
    		  STORAGE_ARRAY_CONFIG_PANEL_FIELDS);
      Registry.register(RegistryType.SNAPIN_DEFINITION, "STORAGE-StorageArray",  
    		  SnapinDescriptor.createDetails(config));

      config = NVPSnapConfig.create("StorageArrayHostPorts", "Hosts Access and Ports",
    		  STORAGE_ARRAY_HOSTS_PORTS_PANEL_FIELDS);
      Registry.register(RegistryType.SNAPIN_DEFINITION, "STORAGE-StorageArray", 
    		  SnapinDescriptor.createDetails(config));
  }

  /**
   * Registers four snap-ins under SNAPIN_SUMMARY_DEFINITION rather than SNAPIN_DEFINITION:
   * reference tree, equipment alarms summary, disk capacity and audit summary, each with its own
   * storage-prefixed id.
   */
  private static void register_DetailsView() {
    Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "STORAGE-StorageArray", SnapinDescriptor.create("storageRefTreeSI", RefTreeSnapIn.class));
    Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "STORAGE-StorageArray", SnapinDescriptor.create("storageAlarmsSumm", EquipmentAlarmsSummary.class));
    Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "STORAGE-StorageArray", SnapinDescriptor.create("storageDiskCapacitySumm", StorageCapacitySnap.class));
    Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "STORAGE-StorageArray", SnapinDescriptor.create("storageAuditSumm", AuditSummary.class));
  }

}
