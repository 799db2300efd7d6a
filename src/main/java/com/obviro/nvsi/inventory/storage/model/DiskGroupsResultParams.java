package com.obviro.nvsi.inventory.storage.model;

import java.util.HashMap;
import java.util.Map;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The disk groups of storage arrays: for each array oid, a map from disk group id to the group's
 * properties ("RAID Type", "Virtual Disks", ...).
 */
public class DiskGroupsResultParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  private HashMap<String, Object> diskGroupsInfo = new HashMap<String, Object>();

  public Map<String, Object> getDiskGroupsInfo()
  {
    return diskGroupsInfo;
  }

  public void setDiskGroupsInfo(Map<String, Object> diskGroupsInfo)
  {
    // Copies the outer map, so later changes to the caller's map do not show here; a null argument
    // throws NullPointerException.
    this.diskGroupsInfo = new HashMap<String, Object>(diskGroupsInfo);
  }

  public boolean hasDiskGroupInfo()
  {
    return !diskGroupsInfo.isEmpty();
  }
}
