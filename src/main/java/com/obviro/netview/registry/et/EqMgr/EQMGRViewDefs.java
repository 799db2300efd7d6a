package com.obviro.netview.registry.et.EqMgr;

/**
 * EQMgr view IDs and panel definitions.
 * 
 */
public interface EQMGRViewDefs {

	/** The view ID for the General view. */
	public static final String GENERAL_SNAP_ID = "EQMGR_General";

	/** The view ID for the Settings view. */
	public static final String SETTINGS_SNAP_ID = "EQMGR_Settings";

	/** The view ID for the Properties view. */
	public static final String PROPERTIES_SNAP_ID = "EQMGR_Properties";

	/** The view ID for the VLAN view. */
	public static final String VLAN_SNAP_ID = "eqMgrVlanSumSI";
	
	/** The view ID for the Alarms view. */
	public static final String ALARM_SNAP_ID = "eqAlarmSumSI";
	
	/** The view ID for the Interfaces view. */
	public static final String INTERFACES_SNAP_ID = "eqIntfcSumSI";

	/**
	 * List of fields displayed in the Settings view.
	 */
	public static final String[] SETTINGS_PANEL_FIELDS = { 
			"RedCell.Config.EquipmentManager_SysObjectID",
			"RedCell.Config.EquipmentManager_Created",
			"RedCell.Config.EquipmentManager_Creator",
			"RedCell.Config.EquipmentManager_InstallDate", 
			"RedCell.Config.EquipmentManager_AdministrativeState",
			"RedCell.Config.EquipmentManager_OperationalState", 
			"RedCell.Config.EquipmentManager_Notes", 
	};

	/**
	 * List of fields displayed in the Properties view.
	 */
	public static final String[] PROPERTIES_PANEL_FIELDS = { 
			"RedCell.Config.EquipmentManager_IPAddress",
			"RedCell.Config.EquipmentManager_Hostname",
			"RedCell.Config.EquipmentManager_FirmwareVersion",
			"RedCell.Config.EquipmentManager_HardwareVersion", 
			"RedCell.Config.EquipmentManager_Model",
			"RedCell.Config.EquipmentManager_SerialNumber",
			"RedCell.Config.EquipmentManager_SoftwareVersion",
			"RedCell.Config.EquipmentManager_Relocatable", 
			"RedCell.Config.EquipmentManager_CommonType", 
	};

}
