package com.obviro.nvsi.inventory.link;

/**
 * The kinds of link that link discovery can create, by network layer, each with the input
 * attribute of the link discovery action that turns it on. ALL stands for every kind.
 */
public enum LinkType
{
  /**
   * ALL has no attribute of its own (null) and layer 0, which is not a network layer.
   */
  ALL("all", 0, null),
  /**
   * The layer 2 kinds come first, then the layer 3 kinds.
   */
  ETH("eth", 2, "TASKDEF-1288305844703_EthernetLinks"),
  LLDP("lldp", 2, "TASKDEF-1288305844703_LLDPLinks"),
  CDP("cdp", 2, "TASKDEF-1288305844703_CDPLinks"),
  STP("stp", 2, "TASKDEF-1288305844703_STPLinks"),
  IP("ip", 3, "TASKDEF-1288305844703_IPLinks"),
  OSPF("ospf", 3, "TASKDEF-1288305844703_OSPFLinks");

  /** The id of the kind, also used as the id of its check box. */
  public final String id;

  /** The input attribute of the link discovery action that turns the kind on. */
  public final String attribute;

  private final int layer;

  /**
   * The arguments come in the order id, layer, attribute. This differs from the order of the
   * fields above.
   */
  private LinkType(String id, int layer, String attribute)
  {
    this.id = id;
    this.layer = layer;
    this.attribute = attribute;
  }

  public String id()
  {
    return id;
  }

  public int layer()
  {
    return layer;
  }
}
