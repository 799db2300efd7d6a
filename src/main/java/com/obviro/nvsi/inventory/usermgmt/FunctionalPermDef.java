package com.obviro.nvsi.inventory.usermgmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.core.IPermission;
import com.obviro.nvsi.transport.FunctionalPerm;

/**
 * The definition of a functional permission: the function's name, its label and the mask of the
 * actions that may be granted on it. Two definitions are equal when their names are, so a list of
 * them can be searched with {@link #get(String)}.
 */
public class FunctionalPermDef implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String oid;
  private String name;
  private String displayName;
  private int availableMask;

  public FunctionalPermDef()
  {
  }

  public FunctionalPermDef(String oid, String name, String displayName, int availableMask)
  {
    this.oid = oid;
    this.name = name;
    this.displayName = displayName;
    this.availableMask = availableMask;
  }

  /**
   * A definition with only the name set, to look one up in a list.
   */
  public static FunctionalPermDef get(String name)
  {
    // Oid, label and mask are null or 0, so the result only serves for equals, hashCode and
    // lookups such as List.indexOf or contains.
    return new FunctionalPermDef(null, name, null, 0);
  }

  public String getOid()
  {
    return oid;
  }

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public int getAvailableMask()
  {
    return availableMask;
  }

  /**
   * @return the actions that may be granted on the function, in flag order
   */
  public List<IPermission> getAvailableActions()
  {
    List<IPermission> actions = new ArrayList<IPermission>();
    for (FunctionalPerm.Permission p : FunctionalPerm.Permission.values())
    {
      // An action is listed when any bit of its flag is in the mask; a mask of 0 gives an empty
      // list.
      if ((availableMask & p.flag()) != 0)
        actions.add(p);
    }
    return actions;
  }

  @Override
  public int hashCode()
  {
    // Uses the name only, to match equals: definitions with different oids or masks but the same
    // name are equal.
    return name == null ? 0 : name.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof FunctionalPermDef))
      return false;
    String other = ((FunctionalPermDef) obj).name;
    return name == null ? other == null : name.equals(other);
  }

  @Override
  public String toString()
  {
    // Returns null when the name is null.
    return name;
  }
}
