package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * Aging of event history.
 */
public class EventHistoryDAP implements IDAPParams, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * A new policy keeps 30 days of history, and archive starts false.
   */
  private int daysToKeep = 30;
  private boolean archive;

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
}
