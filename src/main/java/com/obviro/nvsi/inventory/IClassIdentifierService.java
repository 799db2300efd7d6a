package com.obviro.nvsi.inventory;

import java.util.Map;

/**
 * The class identifiers (equipment models) that the server knows.
 */
public interface IClassIdentifierService
{
  /**
   * @return vendor, then common type, then model name to its
   *         {@link com.obviro.nvsi.inventory.model.ClassIdentifierDTO}
   */
  @SuppressWarnings("rawtypes")
  Map<String, Map<String, Map>> getVendorModelHierarchy();
}
