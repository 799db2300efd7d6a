package com.obviro.nvsi.inventory.model;

import java.io.Serializable;

/**
 * A class identifier: a model of equipment of a vendor and common type, as the server identifies
 * it.
 */
public class ClassIdentifierDTO implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The server's oid for this class; vendor, common type and model describe it.
   */
  private String oid;
  private String vendor;
  private String commonType;
  private String model;

  public ClassIdentifierDTO()
  {
  }

  /**
   * Every value is stored as given, nothing is checked, so any field may be null.
   */
  public ClassIdentifierDTO(String oid, String vendor, String commonType, String model)
  {
    this.oid = oid;
    this.vendor = vendor;
    this.commonType = commonType;
    this.model = model;
  }

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  public String getVendor()
  {
    return vendor;
  }

  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  public String getCommonType()
  {
    return commonType;
  }

  public void setCommonType(String commonType)
  {
    this.commonType = commonType;
  }

  public String getModel()
  {
    return model;
  }

  public void setModel(String model)
  {
    this.model = model;
  }
}
