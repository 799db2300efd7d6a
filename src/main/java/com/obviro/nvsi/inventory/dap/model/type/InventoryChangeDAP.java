package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * Aging of inventory change records: the value of time to keep, in the time unit given by the
 * type.
 */
public class InventoryChangeDAP implements IDAPParams, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * With the default time unit, a new policy keeps 30 days of changes.
   */
  private int value = 30;
  /** The time unit's code (nvcore TimeUnit): days (4) unless set. */
  private int type = 4;

  public int getValue()
  {
    return value;
  }

  public void setValue(int value)
  {
    this.value = value;
  }

  public int getType()
  {
    return type;
  }

  /**
   * The code is stored as given; nothing here checks that it names a time unit.
   */
  public void setType(int type)
  {
    this.type = type;
  }
}
