package com.obviro.nvsi.inventory.maintenancelog;

import java.io.Serializable;

/**
 * A type of maintenance within a category. Types are equal when their codes are.
 */
public class MaintenanceTypeData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String serviceTypeCode;
  private String serviceTypeName;

  public MaintenanceTypeData()
  {
  }

  /**
   * Sets the code only. That is enough to find an equal type, because equality looks at the code
   * alone.
   */
  public MaintenanceTypeData(String serviceTypeCode)
  {
    this.serviceTypeCode = serviceTypeCode;
  }

  public MaintenanceTypeData(String serviceTypeCode, String serviceTypeName)
  {
    this.serviceTypeCode = serviceTypeCode;
    this.serviceTypeName = serviceTypeName;
  }

  public String getServiceTypeCode()
  {
    return serviceTypeCode;
  }

  public String getServiceTypeName()
  {
    return serviceTypeName;
  }

  @Override
  public boolean equals(Object obj)
  {
    // instanceof also accepts subclasses and returns false for null.
    if (!(obj instanceof MaintenanceTypeData))
      return false;
    String other = ((MaintenanceTypeData) obj).serviceTypeCode;
    // Only the code counts, so types with the same code but other names are equal. Two null codes
    // are equal too.
    return serviceTypeCode == null ? other == null : serviceTypeCode.equals(other);
  }

  @Override
  public int hashCode()
  {
    // Agrees with equals: a null code hashes to 0.
    return serviceTypeCode == null ? 0 : serviceTypeCode.hashCode();
  }
}
