package com.obviro.nvsi.inventory.actionitem;

import com.obviro.common.pattern.IValueEnum;

/**
 * The priorities of an action item, by the code the server stores.
 */
public enum ActionItemPriority implements IValueEnum<Integer>
{
  /**
   * Codes start at 1 and rise with urgency. They are stored by the server, so renumbering changes
   * stored items.
   */
  LOW(1, "Low"),
  NORMAL(2, "Normal"),
  HIGH(3, "High"),
  URGENT(4, "Urgent");

  private final Integer value;
  private final String display;

  private ActionItemPriority(Integer value, String display)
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
    // Gives the code as text, for example "4" for URGENT.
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
