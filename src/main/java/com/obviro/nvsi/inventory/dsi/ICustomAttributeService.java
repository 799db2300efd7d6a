package com.obviro.nvsi.inventory.dsi;

import java.util.List;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.CustomAttribute;

/**
 * The user-defined attributes of entity types.
 */
public interface ICustomAttributeService
{
  /**
   * Gives whole attribute records. For the names of the enabled ones only, use
   * enabledAttributeNamesForEntityType.
   */
  List<CustomAttribute> attributesForEntityType(String entityType);

  /**
   * @return the names of the enabled custom attributes of the type
   */
  List<String> enabledAttributeNamesForEntityType(String entityType);

  ReturnParams updateAttributes(String entityType, List<CustomAttribute> attributes);
}
