package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * Aging of closed alarms (and open ones, when included).
 */
public class AlarmDAP implements IDAPParams, Serializable
{
  private static final long serialVersionUID = 1L;

  private int daysToKeep = 30;
  private boolean archive;
  /**
   * Starts false, so a new policy leaves open alarms alone and keeps 30 days of closed ones.
   */
  private boolean includeOpen;

  public int getDaysToKeep()
  {
    return daysToKeep;
  }

  public void setDaysToKeep(int daysToKeep)
  {
    this.daysToKeep = daysToKeep;
  }

  public boolean isArchive()
  {
    return archive;
  }

  public void setArchive(boolean archive)
  {
    this.archive = archive;
  }

  public boolean isIncludeOpen()
  {
    return includeOpen;
  }

  public void setIncludeOpen(boolean includeOpen)
  {
    this.includeOpen = includeOpen;
  }
}
