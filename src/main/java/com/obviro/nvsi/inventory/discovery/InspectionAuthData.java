package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;

import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;

/**
 * One authentication tested on an inspected device, and how the test went.
 */
public class InspectionAuthData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The oid names a saved authentication, and the id names one that may not be saved yet.
   * persistNewAuths maps ids to oids.
   */
  private String authOid;
  private String authId;
  private String ipAddress;
  private String vendor;
  private ProtocolType protocolType;
  private CommunicationType communicationType;
  /**
   * Raw connection settings, with no range checked here. Each is 0 until set.
   */
  private int timeout;
  private int retries;
  private int port;
  /**
   * Whether to use this authentication is kept apart from whether its test succeeded.
   */
  private boolean use;
  /**
   * Testing is allowed unless turned off, so a new instance starts with true.
   */
  private boolean allowTesting = true;
  private boolean success;
  private String statusMsg;
  private String statusIcon;

  public String getAuthOid()
  {
    return authOid;
  }

  public void setAuthOid(String authOid)
  {
    this.authOid = authOid;
  }

  public String getAuthId()
  {
    return authId;
  }

  public void setAuthId(String authId)
  {
    this.authId = authId;
  }

  public String getIpAddress()
  {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }

  public String getVendor()
  {
    return vendor;
  }

  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  public ProtocolType getProtocolType()
  {
    return protocolType;
  }

  public void setProtocolType(ProtocolType protocolType)
  {
    this.protocolType = protocolType;
  }

  public String getProtocolTypeDisplay()
  {
    // A null protocol gives an empty string, so tables show a blank cell instead of failing.
    return protocolType == null ? "" : protocolType.type();
  }

  public CommunicationType getCommunicationType()
  {
    return communicationType;
  }

  public void setCommunicationType(CommunicationType communicationType)
  {
    this.communicationType = communicationType;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public int getRetries()
  {
    return retries;
  }

  public void setRetries(int retries)
  {
    this.retries = retries;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * @return the connection settings as shown in the tables
   */
  public String getPropSummary()
  {
    // Example: timeout 5, retries 2 and port 161 give "Timeout: 5, Retries: 2, Port: 161". No
    // units are added.
    return "Timeout: " + timeout + ", Retries: " + retries + ", Port: " + port;
  }

  public boolean isUse()
  {
    return use;
  }

  public void setUse(boolean use)
  {
    this.use = use;
  }

  public boolean isAllowTesting()
  {
    return allowTesting;
  }

  public void setAllowTesting(boolean allowTesting)
  {
    this.allowTesting = allowTesting;
  }

  public boolean isSuccess()
  {
    return success;
  }

  public void setSuccess(boolean success)
  {
    this.success = success;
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
}
