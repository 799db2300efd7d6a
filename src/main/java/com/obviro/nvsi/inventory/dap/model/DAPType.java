package com.obviro.nvsi.inventory.dap.model;

/**
 * The kinds of data that aging policies (data aging policies, DAP) remove: each has a name to
 * show, says whether removed data can be archived, and may belong to an entity type whose menus
 * open its policies.
 */
public enum DAPType
{
  ADAPTIVE_CLI("Adaptive CLI History", true, "AC_RunHistory"),
  ALARM("Alarms", true, "EM_Alarm"),
  AUDIT_TRAIL("Audit Trail", true, "AuditTrail"),
  CONFIG_FILE("Configuration Files", true, "NR_Config"),
  /**
   * A null entity type means valueForEntityType never returns this type.
   */
  DISCOVERY_DEF_DATA("Discovery Data", false, null),
  EVENT_HISTORY("Event History", true, "RC_NotificationHistory"),
  HISTORICAL_REPORTS("Historical Reports", true, "RPReport"),
  INVENTORY_CHANGE("Inventory Changes", false, null),
  INVENTORY_CONFIG("Inventory Tracking", false, null),
  JOB_STATUS("Job Status", true, null),
  PRINTER_DATA("Printer Data", true, null),
  RTCP_SESSION("RTCP Sessions", true, "RTCPSession"),
  USER_SIGNON("User Sign-On", true, null);

  private final String type;
  private final boolean supportsArchiving;
  private final String entityType;

  private DAPType(String type, boolean supportsArchiving, String entityType)
  {
    this.type = type;
    this.supportsArchiving = supportsArchiving;
    this.entityType = entityType;
  }

  /**
   * @return the name to show for the type
   */
  public String getType()
  {
    return type;
  }

  public boolean isSupportsArchiving()
  {
    return supportsArchiving;
  }

  public String getEntityType()
  {
    return entityType;
  }

  /**
   * @return the type whose data are entities of the given type, or null
   */
  public static DAPType valueForEntityType(String entityType)
  {
    if (entityType != null)
    {
      for (DAPType t : values())
      {
        if (entityType.equals(t.entityType))
          return t;
      }
    }
    return null;
  }
}
