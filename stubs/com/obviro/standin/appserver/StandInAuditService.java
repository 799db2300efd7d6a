// Stand-in for the application server's audit service (IAuditService): the audit settings of the actions the stand-in audits, and the audit trail (AuditTrail entities) of those actions.
package com.obviro.standin.appserver;

import com.obviro.nvsi.audit.AuditDef;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.nvsi.inventory.dap.model.type.AuditTrailData;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions the stand-in's services audit, by component, each with its audit settings: a
 * disabled action leaves no trail; an action that emits an event also raises it (an event of the
 * notification {@link StandInEventService#AUDIT_EVENT}, processed by {@link StandInEventHistory}). Each audited action performed adds an AuditTrail entity: the
 * action, when, on what, by whom and whether it succeeded.
 */
public class StandInAuditService implements IAuditService
{
    static final String TRAIL_TYPE = "AuditTrail";
    static final String PREFIX = "com.obviro.redcell.audit.AuditTrail_";

    /** Component key, its label, then its actions: key and name. */
    private static final String[][] ACTIONS = {
        { "Alarms", "Alarm Management",
            "EM:AcknowledgeAlarm", "Acknowledge Alarm", "EM:UnacknowledgeAlarm", "Unacknowledge Alarm",
            "EM:AssignAlarm", "Assign Alarm", "EM:CloseAlarm", "Close Alarm", "EM:ResyncAlarm", "Resynchronize Alarm",
            "EM:CorrelateAlarm", "Correlate Alarm", "EM:UncorrelateAlarm", "Remove Alarm Correlation",
            "EM:StartAlarmSuppression", "Start Alarm Suppression", "EM:StopAlarmSuppression", "Stop Alarm Suppression" },
        { "EventDefinitions", "Event Definitions",
            "RCCore:LoadMIB", "Load MIB", "RCCore:UnloadMIB", "Unload MIB",
            "RCCore:SaveEventDefinition", "Save Event Definition", "RCCore:DeleteEventDefinition", "Delete Event Definition",
            "RCCore:RestoreEventDefinition", "Restore Event Definition Defaults",
            "RCCore:SetEventBehavior", "Set Event Behavior", "RCCore:SetEventSeverity", "Set Event Severity",
            "RCCore:SaveBindingObject", "Save Binding Object" },
        { "EventRules", "Event Rules", "RCCore:SaveEventRule", "Save Event Rule", "RCCore:DeleteEventRule", "Delete Event Rule" },
        { "Discovery", "Discovery", "RCCore:SaveDiscoveryProfile", "Save Discovery Profile",
            "RCCore:DeleteDiscoveryProfile", "Delete Discovery Profile", "RCCore:ExecuteDiscoveryProfile", "Execute Discovery Profile" },
        { "Authentications", "Authentications", "RCCore:SaveAuthentication", "Save Authentication",
            "RCCore:DeleteAuthentication", "Delete Authentication" },
        { "AuditTrail", "Audit Trail", "RCCore:DeleteAuditRecords", "Delete Audit Records" },
        { "Services", "Service Management", StandInSCService.OVERRIDE_DEPLOY_ACTION, "Manual Override Deploy" },
    };

    private final StandInInventory store;
    private final StandInUserService users;
    private final StandInEventHistory history;
    /** Audit settings by action key. */
    private final Map<String, AuditDef> defs = new LinkedHashMap<String, AuditDef>();
    private long nextToken = 1;

    StandInAuditService(StandInInventory store, StandInUserService users, StandInEventHistory history)
    {
        this.store = store;
        this.users = users;
        this.history = history;
        for (String[] component : ACTIONS)
        {
            for (int i = 2; i + 1 < component.length; i += 2)
            {
                AuditDef def = new AuditDef();
                def.setActionKey(component[i]);
                def.setActionName(component[i + 1]);
                def.setOwnerName(component[1]);
                defs.put(def.getActionKey(), def);
            }
        }
    }

    public synchronized SimpleModelParams<AuditDef> getAuditDefinitions()
    {
        List<AuditDef> list = new ArrayList<AuditDef>();
        for (AuditDef def : defs.values())
            list.add(StandInEventService.copy(def));
        return new SimpleModelParams<AuditDef>(list);
    }

    /**
     * Takes the settings of an audited action (found by its key); its key, name and owner stay.
     */
    public synchronized ModificationParams saveAuditDefinition(AuditDef auditDef)
    {
        AuditDef def = auditDef != null ? defs.get(auditDef.getActionKey()) : null;
        if (def == null)
        {
            ModificationParams p = new ModificationParams();
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "No action "
                + (auditDef != null ? auditDef.getActionKey() : null) + " is audited"));
            return p;
        }
        if (auditDef.getSecurityLevel() < 0)
        {
            ModificationParams p = new ModificationParams();
            p.setError(NVSError.create(NVSErrorType.VALIDATION, "The security level cannot be negative"));
            return p;
        }
        def.setSecurityLevel(auditDef.getSecurityLevel());
        def.setDisabled(auditDef.isDisabled());
        def.setEmitEvent(auditDef.isEmitEvent());
        return new ModificationParams(def.getActionKey());
    }

    /**
     * The components (key: label) and their actions (key: name).
     */
    public synchronized SimpleModelParams<AuditTrailData> getAuditTypes()
    {
        AuditTrailData data = new AuditTrailData();
        for (String[] component : ACTIONS)
        {
            data.getComponentMap().put(component[0], component[1]);
            Map<String, String> actions = new LinkedHashMap<String, String>();
            for (int i = 2; i + 1 < component.length; i += 2)
                actions.put(component[i], defs.get(component[i]).getActionName());
            data.getActionMap().put(component[0], actions);
        }
        List<AuditTrailData> model = new ArrayList<AuditTrailData>();
        model.add(data);
        return new SimpleModelParams<AuditTrailData>(model);
    }

    public synchronized ReturnParams deleteAuditRecords(List<String> oids)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        int deleted = 0;
        for (String oid : oids != null ? oids : Collections.<String> emptyList())
        {
            if (store.delete(TRAIL_TYPE, oid))
                deleted++;
            else
                p.getErrorMap().put(oid, NVSError.create(NVSErrorType.DELETE_FAILED, "There is no audit record " + oid));
        }
        if (deleted == 0)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "No audit record was deleted"));
        p.setToken("audit-" + nextToken++);
        StandInMessages.actionComplete(p.getToken(), "Audit records deleted", p.getResponse());
        record("RCCore:DeleteAuditRecords", null, p.getResponse());
        return p;
    }

    /**
     * Records that the calling user performed the audited action on the subject (an oid, or
     * null), successfully or with the error; unless the action's audit is disabled. An action that
     * emits an event also adds an event to the event history.
     */
    synchronized void record(String actionKey, String subjectOid, NVSError error)
    {
        AuditDef def = defs.get(actionKey);
        if (def == null || def.isDisabled())
            return;
        Date now = new Date();
        String user = userName();
        BeanEntity trail = new BeanEntity();
        trail.setEntityType(TRAIL_TYPE);
        trail.setDomainId(StandInCall.domainId());
        put(trail, TRAIL_TYPE, PREFIX + "Action", def.getActionName());
        put(trail, TRAIL_TYPE, PREFIX + "CreationDate", now);
        put(trail, TRAIL_TYPE, PREFIX + "SubjectOID", subjectOid);
        put(trail, TRAIL_TYPE, PREFIX + "UserID", user);
        put(trail, TRAIL_TYPE, PREFIX + "State", error == null ? "Succeeded" : "Failed: " + error.getMessage());
        put(trail, TRAIL_TYPE, PREFIX + "StateIcon", error == null ? "/images/job/completed.png" : "/images/job/failed.png");
        store.save(trail);
        if (def.isEmitEvent())
        {
            Map<String, String> bindings = new LinkedHashMap<String, String>();
            bindings.put("Action", def.getActionName());
            bindings.put("User", user);
            if (subjectOid != null)
                bindings.put("Subject", subjectOid);
            bindings.put("Result", error == null ? "Succeeded" : "Failed: " + error.getMessage());
            history.raise(StandInEventService.AUDIT_EVENT, def.getActionName(), error == null ? 1 : 3, subjectOid,
                user + ": " + def.getActionName() + (error == null ? "" : " failed: " + error.getMessage()), bindings);
        }
    }

    private void put(BeanEntity e, String entityType, String attrName, Object value)
    {
        DataType type = store.types().dataType(entityType, attrName);
        e.getAttributes().put(attrName, StandInInventory.attribute(attrName, type != null ? type : DataType.STRING, value));
    }

    /**
     * The login of the calling user, else "user <id>".
     */
    String userName()
    {
        long id = StandInCall.userId();
        RCUser user = id >= 0 ? users.findUser(id, null) : null;
        return user != null && user.getUserId() != null ? user.getUserId() : "user " + id;
    }
}
