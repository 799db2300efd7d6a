package com.obviro.nvsi.inventory.storage;

/**
 * The attributes shown in the details of a storage array.
 */
public interface IStorageArrayDefs
{
  /**
   * Each entry is a full attribute name: the prefix STORAGE-StorageArray_ and then the attribute.
   * Counts of installed parts sit next to their supported maximum, and capacities come first.
   */
  String[] STORAGE_DETAILS = {
      "STORAGE-StorageArray_Status",
      "STORAGE-StorageArray_Protocol",
      "STORAGE-StorageArray_TotalCapacity",
      "STORAGE-StorageArray_AllocatedCapacity",
      "STORAGE-StorageArray_AssignedCapacity",
      "STORAGE-StorageArray_NumOfPhysicalDisksInstalled",
      "STORAGE-StorageArray_MaxNumOfDrivesSupported",
      "STORAGE-StorageArray_NumOfLunsAllocated",
      "STORAGE-StorageArray_MaxNumOfLunsSupported",
      "STORAGE-StorageArray_NumOfHostsConfigured",
      "STORAGE-StorageArray_MaxNumOfHostsSupported",
      "STORAGE-StorageArray_NumOfHostToVirtualDiskMappings",
      "STORAGE-StorageArray_NumOfPortsInstalled",
      "STORAGE-StorageArray_MaxNumOfPortsSupported",
      "STORAGE-StorageArray_NumOfServiceProcessorsInstalled",
      "STORAGE-StorageArray_MaxNumOfServiceProcessorsSupported",
      "STORAGE-StorageArray_NumOfExpansionEnclosuresInstalled",
      "STORAGE-StorageArray_MaxNumOfExpansionEnclosuresSupported",
      "STORAGE-StorageArray_NumOfPowerSuppliesInstalled",
      "STORAGE-StorageArray_DriveTypesSupported",
      "STORAGE-StorageArray_PortTypesSupported",
      "STORAGE-StorageArray_DataProtectionTypesSupported",
      "STORAGE-StorageArray_SnapShotSupported",
      "STORAGE-StorageArray_CloningSupported" };
}
