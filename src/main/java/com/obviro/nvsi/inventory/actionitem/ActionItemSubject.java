package com.obviro.nvsi.inventory.actionitem;

import com.obviro.common.pattern.IValueEnum;

/**
 * What an action item is about, by the entity type of its subject.
 */
public enum ActionItemSubject implements IValueEnum<String>
{
  /**
   * Each value is the entity type name the server uses, such as "SC_Service", and must match it
   * exactly.
   */
  MANAGED_EQUIPMENT("EquipmentManager", "Managed Equipment"),
  SERVICE("SC_Service", "Service");

  private final String value;
  private final String display;

  private ActionItemSubject(String value, String display)
  {
    this.value = value;
    this.display = display;
  }

  /**
   * @return the value by which the server stores the constant
   */
  public String value()
  {
    return value;
  }

  public String valueAsString()
  {
    // The value is already a String, so this returns the same text as value().
    return String.valueOf(value);
  }

  /**
   * @return the text to show for the constant
   */
  public String valueDisplay()
  {
    return display;
  }
}
