package com.obviro.nvsi.inventory.maintenancelog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of maintenance, with its types. Categories are equal when their codes are.
 */
public class MaintenanceCategoryData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String categoryCode;
  private String categoryName;
  /**
   * Starts empty. The three-argument constructor keeps the list it is given, not a copy.
   */
  private List<MaintenanceTypeData> serviceTypes = new ArrayList<MaintenanceTypeData>();

  public MaintenanceCategoryData()
  {
  }

  /**
   * Sets the code only. That is enough to find an equal category, because equality looks at the
   * code alone.
   */
  public MaintenanceCategoryData(String categoryCode)
  {
    this.categoryCode = categoryCode;
  }

  public MaintenanceCategoryData(String categoryCode, String categoryName, List<MaintenanceTypeData> serviceTypes)
  {
    this.categoryCode = categoryCode;
    this.categoryName = categoryName;
    this.serviceTypes = serviceTypes;
  }

  public String getCategoryCode()
  {
    return categoryCode;
  }

  public String getCategoryName()
  {
    return categoryName;
  }

  public List<MaintenanceTypeData> getServiceTypes()
  {
    return serviceTypes;
  }

  @Override
  public boolean equals(Object obj)
  {
    // instanceof also accepts subclasses and returns false for null.
    if (!(obj instanceof MaintenanceCategoryData))
      return false;
    String other = ((MaintenanceCategoryData) obj).categoryCode;
    // Only the code counts, so categories with the same code but other names or types are equal.
    // Two null codes are equal too.
    return categoryCode == null ? other == null : categoryCode.equals(other);
  }

  @Override
  public int hashCode()
  {
    // Agrees with equals: the same code gives the same hash, and a null code hashes to 0.
    return categoryCode == null ? 0 : categoryCode.hashCode();
  }
}
