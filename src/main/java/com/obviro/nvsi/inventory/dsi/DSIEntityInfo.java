package com.obviro.nvsi.inventory.dsi;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What the inventory knows about entity types beyond their attributes.
 */
public final class DSIEntityInfo
{
  /**
   * Exact, case-sensitive type names, so a type not listed here does not match.
   */
  private static final Set<String> ALARM_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
      "EquipmentManager", "Equipment", "Card", "Port", "Interface")));

  private static final String[] ALARM_ATTRIBUTES = {
      "EM_EquipmentAlarm_AlarmSeverity",
      "EM_EquipmentAlarm_AlarmSuppressingMode",
      "EM_EquipmentAlarm_AlarmSuppressingDescription" };

  private DSIEntityInfo()
  {
  }

  /**
   * @return true when entities of the type carry the alarm state of their equipment
   */
  public static boolean supportsAlarmInformation(String entityType)
  {
    return entityType != null && ALARM_TYPES.contains(entityType);
  }

  /**
   * @return the attributes that hold the alarm state of an entity
   */
  public static String[] getAlarmAttributes()
  {
    // Returns a copy so that callers cannot change the shared array.
    return ALARM_ATTRIBUTES.clone();
  }
}
