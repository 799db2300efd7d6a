package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One inspected device, known by its address: what the inspection found, the authentications
 * tested on it, and whether it is to be discovered.
 * <p>
 * The required and supported authentications map a communication type to the protocols that
 * serve it.
 */
public class InspectionRowData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String ipAddress;
  private String hostname;
  private String vendor;
  private boolean pinged;
  private boolean licensed;
  private boolean discover;
  private boolean testing;
  private InspectionStatus inspectionStatus;
  private InspectionResultType inspectionResultType;
  private String statusMsg;
  private String statusIcon;
  /**
   * Starts empty, so getAuths returns null only after setAuths(null).
   */
  private List<InspectionAuthData> auths = new ArrayList<InspectionAuthData>();
  /**
   * Never null: both setters and mergeWith go through copy, which turns null into an empty map.
   */
  private HashMap<String, List<String>> requiredAuths = new HashMap<String, List<String>>();
  private HashMap<String, List<String>> supportedAuths = new HashMap<String, List<String>>();

  public InspectionRowData()
  {
  }

  public InspectionRowData(String ipAddress, InspectionStatus inspectionStatus)
  {
    this.ipAddress = ipAddress;
    this.inspectionStatus = inspectionStatus;
  }

  public String getIpAddress()
  {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }

  public String getHostname()
  {
    return hostname;
  }

  public void setHostname(String hostname)
  {
    this.hostname = hostname;
  }

  public String getVendor()
  {
    return vendor;
  }

  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  public boolean isPinged()
  {
    return pinged;
  }

  public void setPinged(boolean pinged)
  {
    this.pinged = pinged;
  }

  public boolean isLicensed()
  {
    return licensed;
  }

  public void setLicensed(boolean licensed)
  {
    this.licensed = licensed;
  }

  public boolean isDiscover()
  {
    return discover;
  }

  public void setDiscover(boolean discover)
  {
    this.discover = discover;
  }

  public boolean isTesting()
  {
    return testing;
  }

  public void setTesting(boolean testing)
  {
    this.testing = testing;
  }

  /**
   * @return false for an excluded address
   */
  public boolean isAllowDiscovery()
  {
    // A row without a status may be discovered.
    return inspectionStatus == null || !inspectionStatus.isExcluded();
  }

  public InspectionStatus getInspectionStatus()
  {
    return inspectionStatus;
  }

  public void setInspectionStatus(InspectionStatus inspectionStatus)
  {
    this.inspectionStatus = inspectionStatus;
  }

  /**
   * @return the ordinal of the inspection status, or -1 without one
   */
  public int getInspectionStatusCode()
  {
    // The ordinal follows the declaration order of InspectionStatus, so reordering its constants
    // changes these codes.
    return inspectionStatus == null ? -1 : inspectionStatus.ordinal();
  }

  public InspectionResultType getInspectionResultType()
  {
    return inspectionResultType;
  }

  public void setInspectionResultType(InspectionResultType inspectionResultType)
  {
    this.inspectionResultType = inspectionResultType;
  }

  public boolean isMissingRequiredAuths()
  {
    return inspectionResultType == InspectionResultType.AUTHS_MISSING;
  }

  public boolean isMissingSupportedAuths()
  {
    return inspectionResultType == InspectionResultType.READY_TO_DISCOVER_MISSING_OPTIONAL;
  }

  public String getStatusMsg()
  {
    return statusMsg;
  }

  public void setStatusMsg(String statusMsg)
  {
    this.statusMsg = statusMsg;
  }

  public String getStatusIcon()
  {
    return statusIcon;
  }

  public void setStatusIcon(String statusIcon)
  {
    this.statusIcon = statusIcon;
  }

  /**
   * Sets the status text and icon from a pair of them; a null pair leaves both as they are.
   */
  public void updateStatus(String[] status)
  {
    // An array with fewer than two entries is ignored as well; entry 0 is the text and entry 1 the
    // icon.
    if (status != null && status.length > 1)
    {
      this.statusMsg = status[0];
      this.statusIcon = status[1];
    }
  }

  public List<InspectionAuthData> getAuths()
  {
    return auths;
  }

  public void setAuths(List<InspectionAuthData> auths)
  {
    // The list is stored as given, not copied like the auth maps, so addAuth and mergeWith then
    // change the caller's list.
    this.auths = auths;
  }

  public void addAuth(InspectionAuthData auth)
  {
    if (auths == null)
      auths = new ArrayList<InspectionAuthData>();
    auths.add(auth);
  }

  public Map<String, List<String>> getRequiredAuths()
  {
    // The live map, not a copy.
    return requiredAuths;
  }

  public void setRequiredAuths(Map<String, List<String>> requiredAuths)
  {
    this.requiredAuths = copy(requiredAuths);
  }

  public Map<String, List<String>> getSupportedAuths()
  {
    return supportedAuths;
  }

  public void setSupportedAuths(Map<String, List<String>> supportedAuths)
  {
    this.supportedAuths = copy(supportedAuths);
  }

  /**
   * Takes in what a later message tells about the same device: the values it carries replace
   * these, and its authentications replace the ones with the same oid or are added.
   */
  public void mergeWith(InspectionRowData other)
  {
    // Merging a row into itself would append its oid-less authentications to the very list being
    // iterated.
    if (other == null || other == this)
      return;
    if (other.hostname != null)
      hostname = other.hostname;
    if (other.vendor != null)
      vendor = other.vendor;
    if (other.inspectionStatus != null)
      inspectionStatus = other.inspectionStatus;
    if (other.inspectionResultType != null)
      inspectionResultType = other.inspectionResultType;
    if (other.statusMsg != null)
      statusMsg = other.statusMsg;
    if (other.statusIcon != null)
      statusIcon = other.statusIcon;
    // Through a merge these flags only ever go from false to true. discover and testing are not
    // taken from the other row.
    pinged = pinged || other.pinged;
    licensed = licensed || other.licensed;
    // An empty map counts as not carried, and the current one is kept.
    if (other.requiredAuths != null && !other.requiredAuths.isEmpty())
      requiredAuths = copy(other.requiredAuths);
    if (other.supportedAuths != null && !other.supportedAuths.isEmpty())
      supportedAuths = copy(other.supportedAuths);
    if (other.auths != null)
    {
      for (InspectionAuthData auth : other.auths)
      {
        // An authentication without an oid never matches and is always appended.
        int index = indexOfAuth(auth);
        if (index < 0)
          addAuth(auth);
        else
          auths.set(index, auth);
      }
    }
  }

  private int indexOfAuth(InspectionAuthData auth)
  {
    if (auths != null && auth.getAuthOid() != null)
    {
      for (int i = 0; i < auths.size(); i++)
      {
        InspectionAuthData current = auths.get(i);
        // A match needs the same oid and the same protocol type: one oid tested under several
        // protocols keeps one entry per protocol.
        if (auth.getAuthOid().equals(current.getAuthOid()) && auth.getProtocolType() == current.getProtocolType())
          return i;
      }
    }
    return -1;
  }

  private static HashMap<String, List<String>> copy(Map<String, List<String>> map)
  {
    // Shallow copy: the lists are shared with the given map. Null gives an empty map.
    return map == null ? new HashMap<String, List<String>>() : new HashMap<String, List<String>>(map);
  }

  /**
   * Rows are the same device when their addresses are the same.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof InspectionRowData))
      return false;
    String other = ((InspectionRowData) obj).ipAddress;
    // Only the address counts, matching hashCode, so the address must not change while the row is
    // in a hashed collection.
    return ipAddress == null ? other == null : ipAddress.equals(other);
  }

  @Override
  public int hashCode()
  {
    return ipAddress == null ? 0 : ipAddress.hashCode();
  }
}
