package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.redcell.interfaces.equipment.discovery.NetworkAddressType;

/**
 * One network of a discovery profile: an address, a range or a subnet, depending on its type,
 * with the authentications to try on it.
 */
public class DiscoveryNetworkDTO implements Serializable
{
  /**
   * Fixed so serialized instances stay compatible as long as the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The type says how the start and end addresses are to be read: as one address, a range or a
   * subnet.
   */
  private NetworkAddressType type;
  private String startAddress;
  private String endAddress;
  private boolean exclude;
  private List<DiscoveryAuthDTO> auths = new ArrayList<DiscoveryAuthDTO>();

  public NetworkAddressType getType()
  {
    return type;
  }

  public void setType(NetworkAddressType type)
  {
    this.type = type;
  }

  public String getStartAddress()
  {
    return startAddress;
  }

  public void setStartAddress(String startAddress)
  {
    this.startAddress = startAddress;
  }

  public String getEndAddress()
  {
    return endAddress;
  }

  public void setEndAddress(String endAddress)
  {
    this.endAddress = endAddress;
  }

  public boolean isExclude()
  {
    return exclude;
  }

  public void setExclude(boolean exclude)
  {
    this.exclude = exclude;
  }

  /**
   * Returns the live list, so changes made through it change this network.
   */
  public List<DiscoveryAuthDTO> getAuths()
  {
    return auths;
  }

  /**
   * Null is accepted here, so readers of getAuths cannot rely on a non-null list.
   */
  public void setAuths(List<DiscoveryAuthDTO> auths)
  {
    this.auths = auths;
  }
}
