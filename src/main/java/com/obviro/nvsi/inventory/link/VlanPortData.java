package com.obviro.nvsi.inventory.link;

import java.io.Serializable;

import com.obviro.network.readmodel.port.VlanEndpoint;
import com.obviro.transport.beans.BeanEntity;

/**
 * A port that takes part in VLANs: the port entity and its VLAN settings.
 */
public class VlanPortData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private BeanEntity port;
  /**
   * Holds the port's VlanEndpoint, not a VlanPortData, despite the field name.
   */
  private VlanEndpoint vlanPortData;

  /**
   * Leaves the port and its VLAN settings null.
   */
  public VlanPortData()
  {
  }

  public VlanPortData(BeanEntity port, VlanEndpoint vlanPortData)
  {
    this.port = port;
    this.vlanPortData = vlanPortData;
  }

  public BeanEntity getPort()
  {
    return port;
  }

  public void setPort(BeanEntity port)
  {
    this.port = port;
  }

  public VlanEndpoint getVlanPortData()
  {
    return vlanPortData;
  }

  public void setVlanPortData(VlanEndpoint vlanPortData)
  {
    this.vlanPortData = vlanPortData;
  }
}
