/*
 * Holds shared constants for event management views: the message bundle, snapshot ids for the
 * alarm details and MIB text panels, the alarm fields each panel lists, entity type keys, and
 * field prefixes for caused and blocked alarms.
 */
package com.obviro.netview.registry.et.eventmgmt;

public interface EMRegViewDefs {
    String MESSAGE_BUNDLE = "localization.eventservices";
    String MANAGER_PANEL_CAT = "manager.panel";
    String GENERAL_SNAP_ID = "EM_Alarm_Details";
    String MIBTEXT_SNAP_ID = "EM_Alarm_MIBTEXT";
    /**
     * Interface fields are implicitly public static final, but the elements of these arrays can
     * still be reassigned by any code that reads them.
     */
    String[] DETAIL_PANEL_FIELDS = new String[]{"com.obviro.assure.alarm.Alarm_DeviceIP", "com.obviro.assure.alarm.Alarm_Severity", "com.obviro.assure.alarm.Alarm_EntityType", "com.obviro.assure.alarm.Alarm_EntityName", "com.obviro.assure.alarm.Alarm_Description", "com.obviro.assure.alarm.Alarm_OpenedDateTime", "com.obviro.assure.alarm.Alarm_UpdateDateTime", "com.obviro.assure.alarm.Alarm_Acknowledged", "com.obviro.assure.alarm.Alarm_ClosedDateTime"};
    String[] MIBTEXT_PANEL_FIELDS = new String[]{"com.obviro.assure.alarm.Alarm_NotificationTypeOID", "com.obviro.assure.alarm.Alarm_MIBText"};
    String ENTITY_TYPE_CAUSED = "EM_CausedAlarm";
    String ENTITY_TYPE_BLOCKED = "EM_BlockedAlarm";
    String ENTITY_TYPE_CONFIGURATION = "EM_ConfigurationManagementAlarm";
    String PREFIX_CAUSED = "com.obviro.assure.alarm.dataview.CausedAlarmEntity_";
    String PREFIX_BLOCKED = "com.obviro.assure.alarm.dataview.BlockedAlarmEntity_";
}
