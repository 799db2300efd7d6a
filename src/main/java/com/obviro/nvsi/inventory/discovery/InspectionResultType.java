package com.obviro.nvsi.inventory.discovery;

/**
 * The verdict on an inspected device once its authentications have been tested.
 */
public enum InspectionResultType
{
  /**
   * InspectionRowData tests AUTHS_MISSING and READY_TO_DISCOVER_MISSING_OPTIONAL.
   */
  NOT_IDENTIFIED,
  AUTHS_MISSING,
  NO_VALID_AUTHS,
  VALID_AUTHS,
  READY_TO_DISCOVER_MISSING_OPTIONAL,
  READY_TO_DISCOVER
}
