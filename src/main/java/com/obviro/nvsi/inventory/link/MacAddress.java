package com.obviro.nvsi.inventory.link;

import java.io.Serializable;
import java.util.Date;

/**
 * A MAC address learned on a port, and when it was last seen there.
 */
public class MacAddress implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String address;
  private String instanceId;
  /**
   * The Date is kept as passed, not copied.
   */
  private Date updated;

  /**
   * Leaves every field null.
   */
  public MacAddress()
  {
  }

  public MacAddress(String address, String instanceId, Date updated)
  {
    this.address = address;
    this.instanceId = instanceId;
    this.updated = updated;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public String getInstanceId()
  {
    return instanceId;
  }

  public void setInstanceId(String instanceId)
  {
    this.instanceId = instanceId;
  }

  public Date getUpdated()
  {
    return updated;
  }

  public void setUpdated(Date updated)
  {
    this.updated = updated;
  }
}
