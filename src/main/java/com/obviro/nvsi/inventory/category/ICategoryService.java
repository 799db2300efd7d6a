package com.obviro.nvsi.inventory.category;

import com.obviro.nvsi.inventory.category.model.CategoryParams;
import com.obviro.nvsi.transport.ReturnParams;

/**
 * Categories, by which equipment groups are sorted.
 */
public interface ICategoryService
{
  /**
   * @return every category, as entities
   */
  ReturnParams getCategories();

  /**
   * @return a new, unsaved category
   */
  CategoryParams createCategory();
}
