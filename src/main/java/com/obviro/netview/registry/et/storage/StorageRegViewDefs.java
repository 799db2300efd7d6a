/*
 * Holds the attribute name lists for the storage array detail panels that RISnapinPanels
 * registers, plus snap-in ids and a bundle name.
 */
package com.obviro.netview.registry.et.storage;

public interface StorageRegViewDefs {

  public static final String MESSAGE_BUNDLE = "localization.storage";


  public static final String EQUIP_GENERAL_SNAP_ID  = "EQP_STORAGE_General";
  public static final String EQUIP_PROPS_SNAP_ID =  "EQP_PROPS_General";
  public static final String EQUIP_SETTINGS_SNAP_ID = "EQP_SETTINGS_General";

	/**
	 * Six attributes for the Summary panel registered with id StorageArraySumm. Entries are
	 * storage array attribute keys with the same STORAGE-StorageArray_ prefix RIColumn uses for
	 * capacity.
	 */
	public static final String[] STORAGE_ARRAY_SUMM_PANEL_FIELDS = new String[] {
			"STORAGE-StorageArray_Status",
    		"STORAGE-StorageArray_DataProtectionTypesSupported",
    		"STORAGE-StorageArray_Protocol",
    		"STORAGE-StorageArray_CloningSupported",
    		"STORAGE-StorageArray_SnapShotSupported",
    		"STORAGE-StorageArray_NumOfPowerSuppliesInstalled"
			};

	/**
	 * Nine attributes for the Storage Array Configuration panel: installed and supported counts
	 * for service processors, enclosures, disks and LUNs, plus supported drive types.
	 */
	public static final String[] STORAGE_ARRAY_CONFIG_PANEL_FIELDS = new String[] {
			"STORAGE-StorageArray_NumOfServiceProcessorsInstalled",
			"STORAGE-StorageArray_MaxNumOfServiceProcessorsSupported",
			"STORAGE-StorageArray_NumOfExpansionEnclosuresInstalled",
			"STORAGE-StorageArray_MaxNumOfExpansionEnclosuresSupported",
			"STORAGE-StorageArray_NumOfPhysicalDisksInstalled",
			"STORAGE-StorageArray_MaxNumOfDrivesSupported",
			"STORAGE-StorageArray_DriveTypesSupported",
			"STORAGE-StorageArray_NumOfLunsAllocated",
			"STORAGE-StorageArray_MaxNumOfLunsSupported"
			};

	/**
	 * Six host, host-to-virtual-disk mapping and port attributes for the Hosts Access and Ports
	 * panel.
	 */
	public static final String[] STORAGE_ARRAY_HOSTS_PORTS_PANEL_FIELDS = new String[] {
			"STORAGE-StorageArray_NumOfHostsConfigured",
			"STORAGE-StorageArray_MaxNumOfHostsSupported",
			"STORAGE-StorageArray_NumOfHostToVirtualDiskMappings",
			"STORAGE-StorageArray_NumOfPortsInstalled",
			"STORAGE-StorageArray_MaxNumOfPortsSupported",
			"STORAGE-StorageArray_PortTypesSupported"
			};
}
