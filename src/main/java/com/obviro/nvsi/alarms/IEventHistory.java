package com.obviro.nvsi.alarms;

import java.util.Map;

/**
 * The history of received events (notifications).
 */
public interface IEventHistory
{
    /**
     * The summary columns of an event history entry.
     */
    String[] HISTORY_SUMMARY = new String[] {
        "RC_NotificationHistory_Severity",
        "RC_NotificationHistory_RecvTime",
        "RC_NotificationHistory_EntityName",
        "RC_NotificationHistory_DeviceIP",
        "RC_NotificationHistory_Name",
        "RC_NotificationHistory_Description" };

    /**
     * The varbinds of a history entry, name to value.
     */
    Map<String, String> getBindingsMap(String notificationHistoryOid);
}
