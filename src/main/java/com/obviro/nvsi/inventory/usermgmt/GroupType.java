package com.obviro.nvsi.inventory.usermgmt;

/**
 * The groups (roles) that every installation has.
 */
public enum GroupType
{
  USER("User"),
  POWER_USER("PowerUser"),
  ADMININSTRATOR("Administrator"),
  SUPER_USER("SuperUser");

  /**
   * The group's name; it differs from the constant's name, for example PowerUser for POWER_USER.
   */
  private final String groupName;

  private GroupType(String groupName)
  {
    this.groupName = groupName;
  }

  public String getGroupName()
  {
    return groupName;
  }
}
