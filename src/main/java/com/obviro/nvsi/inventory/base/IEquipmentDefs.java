package com.obviro.nvsi.inventory.base;

/**
 * The attributes shown in the details of equipment and of its cards, ports and interfaces.
 */
public interface IEquipmentDefs
{
  /**
   * Each key is RedCell.Config. followed by the entity type and the attribute name. Each array
   * lists only keys of its own entity type.
   */
  String[] EQPMGR_DETAILS = {
      "RedCell.Config.EquipmentManager_Name",
      "RedCell.Config.EquipmentManager_IPAddress",
      "RedCell.Config.EquipmentManager_Hostname",
      "RedCell.Config.EquipmentManager_Vendor",
      "RedCell.Config.EquipmentManager_Model",
      "RedCell.Config.EquipmentManager_CommonType",
      "RedCell.Config.EquipmentManager_DeviceDescription",
      "RedCell.Config.EquipmentManager_SerialNumber",
      "RedCell.Config.EquipmentManager_FirmwareVersion",
      "RedCell.Config.EquipmentManager_SoftwareVersion",
      "RedCell.Config.EquipmentManager_HardwareVersion",
      "RedCell.Config.EquipmentManager_SysObjectID",
      "RedCell.Config.EquipmentManager_Location",
      "RedCell.Config.EquipmentManager_Contact",
      "RedCell.Config.EquipmentManager_Owner",
      "RedCell.Config.EquipmentManager_AdministrativeState",
      "RedCell.Config.EquipmentManager_OperationalState",
      "RedCell.Config.EquipmentManager_HealthStatus",
      "RedCell.Config.EquipmentManager_DiscoveredDate",
      "RedCell.Config.EquipmentManager_LastModified",
      "RedCell.Config.EquipmentManager_LastBackup" };

  /**
   * Cards show only their name, entity name and common type.
   */
  String[] CARD_DETAILS = {
      "RedCell.Config.Card_Name",
      "RedCell.Config.Card_EntityName",
      "RedCell.Config.Card_CommonType" };

  String[] PORT_DETAILS = {
      "RedCell.Config.Port_Name",
      "RedCell.Config.Port_EntityName",
      "RedCell.Config.Port_CommonType",
      "RedCell.Config.Port_Type",
      "RedCell.Config.Port_DeviceDescription",
      "RedCell.Config.Port_CLIName",
      "RedCell.Config.Port_IfIndex",
      "RedCell.Config.Port_SlotNumber",
      "RedCell.Config.Port_PortNumber",
      "RedCell.Config.Port_IPAddress",
      "RedCell.Config.Port_SubMask",
      "RedCell.Config.Port_UniqueAddress",
      "RedCell.Config.Port_Speed",
      "RedCell.Config.Port_Duplex",
      "RedCell.Config.Port_Mtu",
      "RedCell.Config.Port_Encapsulation",
      "RedCell.Config.Port_SwitchMode",
      "RedCell.Config.Port_AdministrativeState",
      "RedCell.Config.Port_OperationalState" };

  /**
   * This matches PORT_DETAILS up to SubMask. It then has AdditionalIPAddresses in place of the
   * port's unique address, speed, duplex, MTU, encapsulation and switch mode keys, and ends with
   * the same two state keys.
   */
  String[] INTERFACE_DETAILS = {
      "RedCell.Config.Interface_Name",
      "RedCell.Config.Interface_EntityName",
      "RedCell.Config.Interface_CommonType",
      "RedCell.Config.Interface_Type",
      "RedCell.Config.Interface_DeviceDescription",
      "RedCell.Config.Interface_CLIName",
      "RedCell.Config.Interface_IfIndex",
      "RedCell.Config.Interface_SlotNumber",
      "RedCell.Config.Interface_PortNumber",
      "RedCell.Config.Interface_IPAddress",
      "RedCell.Config.Interface_SubMask",
      "RedCell.Config.Interface_AdditionalIPAddresses",
      "RedCell.Config.Interface_AdministrativeState",
      "RedCell.Config.Interface_OperationalState" };
}
