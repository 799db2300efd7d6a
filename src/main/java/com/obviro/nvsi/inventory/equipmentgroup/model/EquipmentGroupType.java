package com.obviro.nvsi.inventory.equipmentgroup.model;

/**
 * A static group lists its equipment; a dynamic group holds the equipment that a filter finds.
 */
public enum EquipmentGroupType
{
  /**
   * EquipmentGroupData starts with this type when none is given.
   */
  STATIC,
  DYNAMIC
}
