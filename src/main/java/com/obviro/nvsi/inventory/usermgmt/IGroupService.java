package com.obviro.nvsi.inventory.usermgmt;

import java.util.List;

import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;

/**
 * The groups (roles) of the application server's users. A group is known by its name.
 */
public interface IGroupService
{
  /**
   * @return a new, unsaved group with the name
   */
  RCUserGroup createGroup(String name);

  /**
   * Groups are addressed by name in every call here; none takes an oid.
   */
  RCUserGroup getGroup(String name);

  ModificationParams saveGroup(RCUserGroup group);

  /**
   * Creates the group, or sets the description of the group that has the name.
   */
  void createOrUpdateGroup(String name, String description);

  void deleteGroup(String name);

  /**
   * Lets a caller check a name before createGroup, since groups are told apart by name.
   */
  boolean isGroupNameInUse(String name);

  List<FunctionalPerm> getPermissions(String name);

  /**
   * @return the permission the group has on the function, with an empty mask when it has none
   */
  FunctionalPerm getPermission(String name, String functionName);
}
