package com.obviro.nvsi.inventory.link;

/**
 * What a link discovery runs on: selected devices, the devices of a group, or the whole domain.
 * The coded value is what the link discovery action takes as its entity type.
 */
public enum LinkDiscoveryType
{
  /**
   * These values are passed to the action as they stand. Changing one changes what the action
   * receives.
   */
  DEVICE("EquipmentManager"),
  GROUP("RC_EquipmentGroup"),
  DOMAIN("Domain");

  private final String codedValue;

  private LinkDiscoveryType(String codedValue)
  {
    this.codedValue = codedValue;
  }

  public String codedValue()
  {
    return codedValue;
  }
}
