package com.obviro.nvsi.inventory.link;

import java.io.Serializable;

/**
 * The spanning tree state of an ethernet port.
 */
public class StpData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String ethernetPortOid;
  private String portMacAddress;
  private String bridgeAddress;
  /**
   * These are the spanning tree terms: the root bridge, the designated bridge and the designated
   * port for this port's segment.
   */
  private String designatedRoot;
  private String designatedBridge;
  private String designatedPort;
  private String designatedPortMacAddress;
  /**
   * 0 until it is set.
   */
  private int pathCost;

  /**
   * Addresses are held as strings, in the form the server gives them.
   */
  public String getEthernetPortOid()
  {
    return ethernetPortOid;
  }

  public void setEthernetPortOid(String ethernetPortOid)
  {
    this.ethernetPortOid = ethernetPortOid;
  }

  public String getPortMacAddress()
  {
    return portMacAddress;
  }

  public void setPortMacAddress(String portMacAddress)
  {
    this.portMacAddress = portMacAddress;
  }

  public String getBridgeAddress()
  {
    return bridgeAddress;
  }

  public void setBridgeAddress(String bridgeAddress)
  {
    this.bridgeAddress = bridgeAddress;
  }

  public String getDesignatedRoot()
  {
    return designatedRoot;
  }

  public void setDesignatedRoot(String designatedRoot)
  {
    this.designatedRoot = designatedRoot;
  }

  public String getDesignatedBridge()
  {
    return designatedBridge;
  }

  public void setDesignatedBridge(String designatedBridge)
  {
    this.designatedBridge = designatedBridge;
  }

  public String getDesignatedPort()
  {
    return designatedPort;
  }

  public void setDesignatedPort(String designatedPort)
  {
    this.designatedPort = designatedPort;
  }

  public String getDesignatedPortMacAddress()
  {
    return designatedPortMacAddress;
  }

  public void setDesignatedPortMacAddress(String designatedPortMacAddress)
  {
    this.designatedPortMacAddress = designatedPortMacAddress;
  }

  public int getPathCost()
  {
    return pathCost;
  }

  public void setPathCost(int pathCost)
  {
    this.pathCost = pathCost;
  }
}
