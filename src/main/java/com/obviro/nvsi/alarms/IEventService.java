package com.obviro.nvsi.alarms;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.model.CorrelatedType;
import com.obviro.nvsi.alarms.model.SuppressionItem;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;
import java.util.Map;

/**
 * Alarms and event definitions: alarm actions (acknowledge, assign, close, resync, correlate,
 * suppress, mail), alarm counts, event definitions and binding objects, and the MIBs they come
 * from. Methods that start a job report its end through the result's token.
 */
public interface IEventService
{
    /**
     * The names of the severities, by severity code (see IEventDefs.EventSeverity), and of the code
     * under which the alarm counts report their total (7).
     */
    String[] SEVERITY_TABLE_TEXT = new String[] {
        "Cleared", "Informational", "Indeterminate", "Warning", "Minor", "Major", "Critical", "Total" };

    // -- alarms ------------------------------------------------------------------------------

    ReturnParams acknowledgeAlarm(List<String> alarmOids, boolean acknowledge);

    /**
     * Every listed alarm gets the same user.
     */
    ReturnParams assignUser(List<String> alarmOids, String userName);

    /**
     * This closes only the listed alarms; closeGroupOfAlarms closes by filter name instead.
     */
    ReturnParams closeAlarms(List<String> alarmOids);

    /**
     * Closes the alarms of the group (the filter's name).
     */
    ReturnParams closeGroupOfAlarms(String filter);

    /**
     * This resyncs the listed alarms.
     */
    ReturnParams resyncAlarms(List<String> alarmOids);

    /**
     * Correlates the child alarms under the parent alarm.
     */
    BaseOutParams addCorrelation(String parentAlarmOid, List<String> childAlarmOids, CorrelatedType type);

    /**
     * Removes the alarm from its parent.
     */
    BaseOutParams removeCorrelation(String alarmOid);

    /**
     * The alarm counts by severity (unique: one per alarm, not per occurrence; ems: of the element
     * management systems).
     */
    List<AlarmCounts> getAlarmCounts(boolean unique, boolean ems);

    /**
     * The history of the event definition's events.
     */
    ReturnParams getHistory(String notificationTypeOid);

    /**
     * The alarm is mailed with the one subject to every address in the list.
     */
    ReturnParams sendEmail(String alarmOid, List<String> addresses, String subject);

    // -- suppression -------------------------------------------------------------------------

    ReturnParams startAlarmSuppression(List<String> entityOids, String description);

    /**
     * Ends the suppression of the entities' alarms (of all, when entityOids is null).
     */
    ReturnParams stopAlarmSuppression(List<String> entityOids);

    /**
     * Each item gives the suppressed entity, the reason given and the user; stopAlarmSuppression
     * ends them.
     */
    List<SuppressionItem> fetchCurrentSuppression();

    // -- event definitions -------------------------------------------------------------------

    EventDefinition getEventDefinition(String eventDefOid);

    /**
     * A new, unsaved extension of the event definition.
     */
    EventDefinition createEventDefinitionExtension(String eventDefOid);

    /**
     * This saves a new or changed definition, including an unsaved extension from
     * createEventDefinitionExtension.
     */
    ModificationParams saveEventDefinition(EventDefinition eventDefinition);

    /**
     * Every listed definition is deleted in one call.
     */
    ReturnParams deleteEventDefinition(List<String> eventDefOids);

    /**
     * This puts the settings of the listed definitions back to their defaults.
     */
    ReturnParams restoreEventDefinitionDefaults(List<String> eventDefOids);

    /**
     * The same behavior is set on every listed definition.
     */
    ReturnParams setEventBehavior(List<String> eventDefOids, EventBehavior behavior);

    /**
     * The same severity is set on every listed definition.
     */
    ReturnParams setEventSeverity(List<String> eventDefOids, EventSeverity severity);

    /**
     * The MIB texts of the event definitions, by notification oid.
     */
    Map<String, String> getMIBText(List<String> notificationOids);

    /**
     * The binding object is looked up by its oid.
     */
    BindingObjectDefinition getBindObjDefinition(String bindObjOid);

    /**
     * This saves a binding object definition, new or changed.
     */
    ModificationParams saveBindObjectDefinition(BindingObjectDefinition definition);

    // -- MIBs --------------------------------------------------------------------------------

    /**
     * Loads the MIB file of the URL and its event definitions.
     */
    ReturnParams loadMIB(String url);

    /**
     * Unloads the MIBs of the event definitions.
     */
    ReturnParams unloadMIB(List<BeanEntity> eventDefinitions);

    /**
     * This unloads MIBs by file name, whereas unloadMIB goes by event definitions.
     */
    ReturnParams unloadMIBFiles(List<String> mibFiles);

    /**
     * The names of the MIBs the current user loaded.
     */
    List<String> currentUserMIBCache();
}
