package com.obviro.nvsi.inventory.actionitem;

import com.obviro.common.pattern.IValueEnum;

/**
 * The states of an action item, by the code the server stores.
 */
public enum ActionItemStatus implements IValueEnum<Integer>
{
  /**
   * Codes are stored by the server, so renumbering changes stored items. OPEN is the default for a
   * new item.
   */
  OPEN(1, "Open"),
  COMPLETED(2, "Completed"),
  LAPSED(3, "Lapsed"),
  REJECTED(4, "Rejected");

  private final Integer value;
  private final String display;

  private ActionItemStatus(Integer value, String display)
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
    // Gives the code as text, for example "2" for COMPLETED.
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
