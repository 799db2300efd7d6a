package com.obviro.nvsi.inventory.storage;

import java.util.List;

import com.obviro.nvsi.inventory.storage.model.CapacityResultParams;
import com.obviro.nvsi.inventory.storage.model.DiskGroupsResultParams;

/**
 * Capacity and layout of storage arrays.
 */
public interface IStorageService
{
  /**
   * Both calls take storage array oids, and their results are keyed by those same oids.
   */
  CapacityResultParams getArrayCapacities(List<String> storageArrayOids);

  DiskGroupsResultParams getArrayDiskGroupsAndVirtualDisks(List<String> storageArrayOids);
}
