package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * Aging of the data that discovery runs leave.
 */
public class DiscoveryDefDAP implements IDAPParams, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * A new policy keeps 30 days of discovery data.
   */
  private int daysToKeep = 30;

  public int getDaysToKeep()
  {
    return daysToKeep;
  }

  public void setDaysToKeep(int daysToKeep)
  {
    this.daysToKeep = daysToKeep;
  }
}
