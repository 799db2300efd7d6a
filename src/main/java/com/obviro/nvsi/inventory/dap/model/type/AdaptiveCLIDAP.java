package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * Aging of Adaptive CLI run history: days to keep, and what happens to the removed history.
 */
public class AdaptiveCLIDAP implements IDAPParams, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * A new policy keeps 90 days of history and does not archive what it removes.
   */
  private int daysToKeep = 90;
  private boolean deleteNegateCmdHistory;
  /**
   * Starts false, like the negate-command flag.
   */
  private boolean archiveDeleted;

  public int getDaysToKeep()
  {
    return daysToKeep;
  }

  public void setDaysToKeep(int daysToKeep)
  {
    this.daysToKeep = daysToKeep;
  }

  public boolean isDeleteNegateCmdHistory()
  {
    return deleteNegateCmdHistory;
  }

  public void setDeleteNegateCmdHistory(boolean deleteNegateCmdHistory)
  {
    this.deleteNegateCmdHistory = deleteNegateCmdHistory;
  }

  public boolean isArchiveDeleted()
  {
    return archiveDeleted;
  }

  public void setArchiveDeleted(boolean archiveDeleted)
  {
    this.archiveDeleted = archiveDeleted;
  }
}
