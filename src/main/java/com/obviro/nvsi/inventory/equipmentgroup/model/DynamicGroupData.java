package com.obviro.nvsi.inventory.equipmentgroup.model;

import java.io.Serializable;

import com.obviro.transport.filter.Filter;

/**
 * The filter that finds the equipment of a dynamic group.
 */
public class DynamicGroupData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Null until set by the one-argument constructor or the setter.
   */
  private Filter filter;

  public DynamicGroupData()
  {
  }

  public DynamicGroupData(Filter filter)
  {
    this.filter = filter;
  }

  public Filter getFilter()
  {
    return filter;
  }

  public void setFilter(Filter filter)
  {
    this.filter = filter;
  }
}
