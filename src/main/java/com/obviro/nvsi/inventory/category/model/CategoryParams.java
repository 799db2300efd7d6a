package com.obviro.nvsi.inventory.category.model;

import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.transport.beans.BeanEntity;

/**
 * A category as the server hands it out.
 */
public class CategoryParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  private BeanEntity category;

  /**
   * Leaves the category null until setCategory is called.
   */
  public CategoryParams()
  {
  }

  /**
   * Wraps the given entity as it is, null included.
   */
  public CategoryParams(BeanEntity category)
  {
    this.category = category;
  }

  public BeanEntity getCategory()
  {
    return category;
  }

  public void setCategory(BeanEntity category)
  {
    this.category = category;
  }
}
