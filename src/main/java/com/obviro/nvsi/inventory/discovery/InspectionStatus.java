package com.obviro.nvsi.inventory.discovery;

/**
 * What an inspection found out about an address before testing its authentications.
 */
public enum InspectionStatus
{
  /**
   * Declaration order sets ordinal(), which getInspectionStatusCode of InspectionRowData returns.
   * New values go at the end to keep the existing codes.
   */
  ICMP_NO_PING("Not pinged", "information.png"),
  ICMP_RESPONSE("Responding", "tick.png"),
  ICMP_NO_RESPONSE("No response", "redesclamation.png"),
  PREVIOUSLY_DISCOVERED("Previously discovered", "information.png"),
  RESPONSE_LOCALLY_EXCLUDED("Excluded by the profile", "exclamation.png"),
  RESPONSE_GLOBALLY_EXCLUDED("Excluded globally", "exclamation.png");

  private final String description;
  private final String icon;

  private InspectionStatus(String description, String icon)
  {
    this.description = description;
    this.icon = icon;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * @return the image file, under the discovery images, that shows the status
   */
  public String getIcon()
  {
    return icon;
  }

  /**
   * @return true for the statuses of addresses that may not be discovered
   */
  public boolean isExcluded()
  {
    // Only these two statuses exclude an address. PREVIOUSLY_DISCOVERED and ICMP_NO_RESPONSE still
    // allow discovery.
    return this == RESPONSE_LOCALLY_EXCLUDED || this == RESPONSE_GLOBALLY_EXCLUDED;
  }
}
