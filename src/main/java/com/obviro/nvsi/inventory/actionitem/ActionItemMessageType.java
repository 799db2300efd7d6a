package com.obviro.nvsi.inventory.actionitem;

import com.obviro.common.pattern.IValueEnum;

/**
 * How the owner of an action item is told about it, by the code the server stores.
 */
public enum ActionItemMessageType implements IValueEnum<Integer>
{
  /**
   * These codes are what the server stores. Renumbering them changes the meaning of stored items,
   * and NONE is the default for a new item.
   */
  NONE(0, "None"),
  EMAIL(1, "Email"),
  NOTIFICATION(2, "Notification");

  private final Integer value;
  private final String display;

  private ActionItemMessageType(Integer value, String display)
  {
    this.value = value;
    this.display = display;
  }

  /**
   * @return the value by which the server stores the constant
   */
  public Integer value()
  {
    return value;
  }

  public String valueAsString()
  {
    // Gives the code as text, for example "1" for EMAIL.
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
