package com.obviro.nvsi.inventory.usermgmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.transport.FunctionalPerm;

/**
 * A group (role) of the application server's users, with the permissions it grants. A new group
 * has no name until it is saved.
 */
public class RCUserGroup implements Serializable
{
  /**
   * The version stays 1L; a change to it makes previously serialized groups unreadable.
   */
  private static final long serialVersionUID = 1L;

  private String oid;
  private String name;
  private String description;
  /**
   * Starts empty, so a new group can take permissions at once. setPermissions stores the list
   * given, null included.
   */
  private List<FunctionalPerm> permissions = new ArrayList<FunctionalPerm>();

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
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

  public List<FunctionalPerm> getPermissions()
  {
    return permissions;
  }

  public void setPermissions(List<FunctionalPerm> permissions)
  {
    this.permissions = permissions;
  }
}
