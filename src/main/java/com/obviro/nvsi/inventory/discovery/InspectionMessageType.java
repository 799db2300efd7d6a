package com.obviro.nvsi.inventory.discovery;

/**
 * The kinds of progress message an inspection sends, in the order its phases run.
 */
public enum InspectionMessageType
{
  /**
   * Declaration order follows the phases. Reordering changes ordinal() for any code that reads it.
   */
  DISCOVERY_INIT,
  ICMP_NO_PING,
  ICMP_RESPONSE,
  ICMP_NO_RESPONSE,
  HOSTNAME_RESOLVE,
  PREVIOUSLY_DISCOVERED,
  RESPONSE_LOCALLY_EXCLUDED,
  RESPONSE_GLOBALLY_EXCLUDED,
  REQUIRED_AUTHS,
  SUPPORTED_AUTHS,
  SUCCESS_DISCOVERY,
  FAILURE_DISCOVERY,
  DISCOVERY_FINISH
}
