package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

/**
 * How many configuration files (retain type 1) or days of them (retain type 2) are kept for
 * equipment or a group of it (the target).
 */
public class ConfigFileSubPolicy implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String targetOid;
  /**
   * When true, targetOid names a group, otherwise a single piece of equipment.
   */
  private boolean group;
  /**
   * With retain type 1 and a count of 30, a new sub-policy keeps 30 configuration files.
   */
  private int retainType = 1;
  private int retainCount = 30;
  private boolean archive;

  public String getTargetOid()
  {
    return targetOid;
  }

  public void setTargetOid(String targetOid)
  {
    this.targetOid = targetOid;
  }

  public boolean isGroup()
  {
    return group;
  }

  public void setGroup(boolean group)
  {
    this.group = group;
  }

  public int getRetainType()
  {
    return retainType;
  }

  public void setRetainType(int retainType)
  {
    this.retainType = retainType;
  }

  public int getRetainCount()
  {
    return retainCount;
  }

  public void setRetainCount(int retainCount)
  {
    this.retainCount = retainCount;
  }

  public boolean isArchive()
  {
    return archive;
  }

  public void setArchive(boolean archive)
  {
    this.archive = archive;
  }
}
