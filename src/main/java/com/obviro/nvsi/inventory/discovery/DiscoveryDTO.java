package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.obviro.redcell.interfaces.equipment.discovery.dto.DiscoveryOptionsDTO;

/**
 * A discovery profile: the networks to discover (key 0 the network, key 1 the excluded range),
 * the options, the activities run on what is found, and the results of an inspection.
 */
public class DiscoveryDTO implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** Whether the server discovers IPv6 networks. */
  public boolean supportsIPV6;

  private String oid;
  private String name;
  private String description;
  private boolean isDefault;
  private DiscoveryOptionsDTO options;
  /**
   * The TreeMap keeps networks in key order. A second put under the same key replaces the earlier
   * network.
   */
  private TreeMap<Long, DiscoveryNetworkDTO> networks = new TreeMap<Long, DiscoveryNetworkDTO>();
  private List<DiscoveryTaskDTO> activities = new ArrayList<DiscoveryTaskDTO>();
  private List<String> commonActivities = new ArrayList<String>();
  private boolean inspection;
  private List<InspectionRowData> inspectionData = new ArrayList<InspectionRowData>();

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  /**
   * @return true until the profile has been saved
   */
  public boolean isNew()
  {
    return oid == null;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public boolean isDefault()
  {
    return isDefault;
  }

  public void setDefault(boolean isDefault)
  {
    this.isDefault = isDefault;
  }

  public DiscoveryOptionsDTO getOptions()
  {
    return options;
  }

  public void setOptions(DiscoveryOptionsDTO options)
  {
    this.options = options;
  }

  /**
   * @return the networks by key, in key order
   */
  public Map<Long, DiscoveryNetworkDTO> getNetworks()
  {
    // Returned live, not copied, so changes to the map change the profile.
    return networks;
  }

  /**
   * Replaces any network already under the key, for example the excluded range under key 1.
   */
  public void addNetworkWKey(long key, DiscoveryNetworkDTO network)
  {
    networks.put(key, network);
  }

  public List<DiscoveryTaskDTO> getActivities()
  {
    return activities;
  }

  public void setActivities(List<DiscoveryTaskDTO> activities)
  {
    this.activities = activities;
  }

  /**
   * @return the task definitions offered first when an activity is added
   */
  public List<String> getCommonActivities()
  {
    return commonActivities;
  }

  public void setCommonActivities(List<String> commonActivities)
  {
    this.commonActivities = commonActivities;
  }

  public boolean isInspection()
  {
    return inspection;
  }

  public void setInspection(boolean inspection)
  {
    this.inspection = inspection;
  }

  public List<InspectionRowData> getInspectionData()
  {
    return inspectionData;
  }

  public void setInspectionData(List<InspectionRowData> inspectionData)
  {
    this.inspectionData = inspectionData;
  }
}
