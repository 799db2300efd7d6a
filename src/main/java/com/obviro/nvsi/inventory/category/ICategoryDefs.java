package com.obviro.nvsi.inventory.category;

/**
 * Marks the views of categories.
 */
public interface ICategoryDefs
{
}
