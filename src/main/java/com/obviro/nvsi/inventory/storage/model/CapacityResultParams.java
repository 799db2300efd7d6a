package com.obviro.nvsi.inventory.storage.model;

import java.util.HashMap;
import java.util.Map;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The capacity figures (in GB) of storage arrays: for each array oid, and for "TOTAL" (all of
 * them together), the figures by name, "TOTAL" among them.
 */
public class CapacityResultParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  public static final String TOTAL = "TOTAL";

  /**
   * The setter copies only the outer map, so the inner maps of figures stay shared with the
   * caller's map.
   */
  private HashMap<String, Map<String, Float>> capacityData = new HashMap<String, Map<String, Float>>();

  public Map<String, Map<String, Float>> getCapacityData()
  {
    return capacityData;
  }

  public void setCapacityData(Map<String, Map<String, Float>> capacityData)
  {
    this.capacityData = new HashMap<String, Map<String, Float>>(capacityData);
  }

  public boolean hasCapacityData()
  {
    return !capacityData.isEmpty();
  }
}
