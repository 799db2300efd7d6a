package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;

/**
 * An SNMP configuration transaction that discovery can run on the devices it finds. A
 * transaction is known by its owner and id together: its selection id.
 */
public class SNMPTransDTO implements Serializable
{
  /**
   * Fixed so serialized transactions stay compatible as long as the fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  private String owner;
  private String id;
  private String name;
  private String description;

  public SNMPTransDTO()
  {
  }

  public SNMPTransDTO(String owner, String id, String name, String description)
  {
    this.owner = owner;
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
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

  public String getSelectionID()
  {
    // This is the key used by getEnableSnmpTrans. For example, owner "sys" and id "12" give
    // "sys:12". A null owner or id appears as the text "null".
    return owner + ":" + id;
  }
}
