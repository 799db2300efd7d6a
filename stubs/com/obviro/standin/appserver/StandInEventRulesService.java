// Stand-in for the application server's event rules service (IEventRulesService): the rules (NotificationMapping entities) created through it, their settings forms and the attributes their filters test.
package com.obviro.standin.appserver;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.DeviceAccessType;
import com.obviro.nvsi.eventrules.model.EventDefInfo;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleMember;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.eventrules.model.RuleAction;
import com.obviro.nvsi.eventrules.model.SyslogEscalationCriteria;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.nvsi.eventrules.model.TaskAction;
import com.obviro.nvsi.eventrules.model.TaskActionData;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeConstraints;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Keeps the rules saved through it by oid, each also listed as a NotificationMapping entity of
 * {@link StandInInventory} (name, category, type, the names of its events, description, enabled).
 * Rule names are unique; so are the names of the actions of automation rules. The settings form of
 * a correlation rule type holds what the rule's type needs (an access type, a threshold, a
 * severity...). A rule filter tests the attributes every event has and, for one event
 * definition, the variable bindings of its notification (named by their object identifiers).
 * The enabled rules that override event definitions act on the events the stand-in raises
 * ({@link #override}), and the enabled automation rules run their task actions on them ({@link #automate}).
 */
public class StandInEventRulesService implements IEventRulesService
{
    static final String RULE_TYPE = "NotificationMapping";
    static final String PREFIX = "com.obviro.redcell.notifications.NotificationMapping_";

    private final StandInInventory store;
    private final StandInEventService events;
    private final StandInAuditService audit;
    /** Rules by oid, as saved. */
    private final Map<String, EventRule> rules = new LinkedHashMap<String, EventRule>();
    /** The enabled rules that override event definitions, as saved; read without the lock. */
    private volatile List<EventRule> overrides = new ArrayList<EventRule>();
    /** The enabled automation rules, as saved; read without the lock. */
    private volatile List<AutomationRule> automations = new ArrayList<AutomationRule>();
    /** What runs the task actions of automation rules. */
    private volatile ITaskExecutionService execution;
    private long nextAction = 1;
    private long nextToken = 1;

    StandInEventRulesService(StandInInventory store, StandInEventService events, StandInAuditService audit)
    {
        this.store = store;
        this.events = events;
        this.audit = audit;
    }

    /**
     * A new rule of the category's class: enabled, with no events and, for a correlation rule, the
     * settings form of its type.
     */
    @SuppressWarnings("unchecked")
    public <T extends EventRule> T createRule(EventRuleCategory category, EventRuleType type)
    {
        if (type == null)
            throw new IllegalArgumentException("A rule needs a type");
        if (category != null && type.category() != category)
            throw new IllegalArgumentException(type.getName() + " is no rule of the category " + category.getName());
        EventRule rule;
        switch (type.category())
        {
        case AUTOMATION:
            rule = new AutomationRule();
            break;
        case PROTOCOL_TRANSLATION:
            rule = new SyslogRule();
            break;
        default:
            CorrelationRule correlation = new CorrelationRule();
            correlation.setCorrelationForm(getCorrelationPresentation(type));
            rule = correlation;
        }
        rule.setCategory(type.category());
        rule.setType(type);
        rule.setEnabled(true);
        rule.setEventDef(new EventDefInfo());
        return (T) rule;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends EventRule> T getRule(String ruleOid)
    {
        EventRule rule = rules.get(ruleOid);
        if (rule == null)
            throw new IllegalArgumentException("There is no rule " + ruleOid);
        return (T) rule;
    }

    public synchronized EventRule copyRule(String ruleOid)
    {
        EventRule rule = rules.get(ruleOid);
        if (rule == null)
            return null;
        EventRule copy = StandInEventService.copy(rule);
        copy.setOid(null);
        copy.setName("CopyOf" + rule.getName());
        if (copy instanceof AutomationRule && ((AutomationRule) copy).getRuleActions() != null)
        {
            for (RuleAction action : ((AutomationRule) copy).getRuleActions())
            {
                action.setOid(null);
                action.setName("CopyOf" + action.getName());
            }
        }
        return copy;
    }

    /**
     * Saves the rule after the checks of {@link #validateRule}; a new rule gets the oid of its new
     * entity, a new action an oid of its own.
     */
    public synchronized ModificationParams saveRule(EventRule rule)
    {
        ValidationParams valid = validateRule(rule);
        if (valid.isError())
        {
            ModificationParams p = new ModificationParams();
            p.setError(NVSError.create(NVSErrorType.VALIDATION, valid.getMessage()));
            return p;
        }
        if (rule.getOid() != null && !rules.containsKey(rule.getOid()))
        {
            ModificationParams p = new ModificationParams();
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, "There is no rule " + rule.getOid()));
            return p;
        }
        EventRule saved = StandInEventService.copy(rule);
        if (saved instanceof AutomationRule && ((AutomationRule) saved).getRuleActions() != null)
        {
            for (RuleAction action : ((AutomationRule) saved).getRuleActions())
            {
                if (action.getOid() == null)
                    action.setOid("RuleAction::" + nextAction++);
            }
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(RULE_TYPE);
        e.setEntityID(saved.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, "Name", saved.getName());
        put(e, "MappingCategory", saved.getCategory().getName());
        put(e, "MappingType", saved.getType().getName());
        put(e, "NotificationName", eventNames(saved));
        put(e, "Description", saved.getDescription());
        put(e, "Enabled", saved.isEnabled());
        put(e, "System", false);
        saved.setOid(store.save(e).getEntityID());
        rules.put(saved.getOid(), saved);
        overridesChanged();
        audit.record("RCCore:SaveEventRule", saved.getOid(), null);
        return new ModificationParams(saved.getOid());
    }

    /**
     * The names of the rule's events (their notification identifiers when they have no definition).
     */
    private String eventNames(EventRule rule)
    {
        if (rule.getEventDef() == null || rule.getEventDef().getNotificationOids() == null)
            return null;
        StringBuilder names = new StringBuilder();
        Map<String, String> byOid = new HashMap<String, String>();
        for (BeanEntity def : store.list(StandInEventService.EVENT_DEF_TYPE))
            byOid.put(def.getValue(StandInEventService.EVENT_DEF_PREFIX + "NotificationOID"),
                def.getValue(StandInEventService.EVENT_DEF_PREFIX + "Name"));
        for (String oid : rule.getEventDef().getNotificationOids())
        {
            String name = byOid.get(oid);
            names.append(names.length() > 0 ? ", " : "").append(name != null ? name : oid);
        }
        return names.length() > 0 ? names.toString() : null;
    }

    private void put(BeanEntity e, String name, Object value)
    {
        DataType type = store.types().dataType(RULE_TYPE, PREFIX + name);
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type != null ? type : DataType.STRING, value));
    }

    public synchronized ReturnParams deleteRule(String ruleOid)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (rules.remove(ruleOid) == null)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no rule " + ruleOid));
        else
        {
            store.delete(RULE_TYPE, ruleOid);
            overridesChanged();
        }
        audit.record("RCCore:DeleteEventRule", ruleOid, p.getResponse());
        p.setToken("rule-" + nextToken++);
        StandInMessages.actionComplete(p.getToken(), "Rule deleted", p.getResponse());
        return p;
    }

    private void overridesChanged()
    {
        List<EventRule> enabled = new ArrayList<EventRule>();
        List<AutomationRule> automated = new ArrayList<AutomationRule>();
        for (EventRule rule : rules.values())
        {
            if (rule.isEnabled() && rule.getCategory() == EventRuleCategory.DEFINITION_OVERRIDE)
                enabled.add(rule);
            if (rule.isEnabled() && rule instanceof AutomationRule)
                automated.add((AutomationRule) rule);
        }
        overrides = enabled;
        automations = automated;
    }

    /**
     * The task actions of automation rules run by the task execution.
     */
    void runWith(ITaskExecutionService execution)
    {
        this.execution = execution;
    }

    /**
     * Runs the task actions of the enabled automation rules that apply to the event (see {@link
     * #override}; a rule for alarms only when the event opened one, a rule of explicit members only
     * when its subject is one): each action runs with the input saved with it on its target, else on
     * the event's subject.
     */
    void automate(BeanEntity event, String subjectOid, boolean alarm)
    {
        long now = System.currentTimeMillis();
        for (AutomationRule rule : automations)
        {
            if (!applies(rule, event, now) || rule.isAlarmOnly() && !alarm || rule.isExplicitMembership() && !member(rule, subjectOid)
                || execution == null || rule.getRuleActions() == null)
                continue;
            for (RuleAction action : rule.getRuleActions())
            {
                if (action instanceof TaskAction && ((TaskAction) action).getActionData() != null)
                    run(((TaskAction) action).getActionData(), subjectOid);
            }
        }
    }

    private static boolean member(EventRule rule, String subjectOid)
    {
        for (EventRuleMember m : rule.getExplicitMembers() != null ? rule.getExplicitMembers() : new ArrayList<EventRuleMember>())
        {
            if (m.getMemberOID() != null && m.getMemberOID().equals(subjectOid))
                return true;
        }
        return false;
    }

    /**
     * Runs the action's task with the input values saved with it; one the stand-in does not serve is
     * left out.
     */
    private void run(TaskActionData data, String subjectOid)
    {
        String target = data.getTaskTargetOid() != null ? data.getTaskTargetOid() : subjectOid;
        BeanEntity e = target != null ? store.get(target) : null;
        List<String> targets = new ArrayList<String>();
        if (target != null)
            targets.add(target);
        try
        {
            LoadedTaskParams input = execution.getSchemaAttributes(data.getTaskDefOid());
            if (input.hasAttributes() && data.getAttributeValues() != null)
            {
                for (Map.Entry<String, Object> value : data.getAttributeValues().entrySet())
                {
                    if (input.getModel().getAttribute(value.getKey()) != null)
                        input.getModel().getAttribute(value.getKey()).setValue((Serializable) value.getValue());
                }
            }
            input.setTargetIds(targets);
            execution.executeTasksWithInput(e != null ? e.getEntityType() : null, input, data.getTaskDefOid(), targets);
        }
        catch (RuntimeException x)
        {
            System.err.println("The stand-in could not run the rule's action " + data.getTaskDefOid() + ": " + x);
        }
    }

    /** What the rules that override event definitions make of an event. */
    static final class Override
    {
        boolean rejected;
        boolean alarmSuppressed;
        /** The severity the event gets, or null. */
        Integer severity;
    }

    /**
     * Applies the enabled definition-override rules to the event (an Event entity: its
     * NotificationOID, the oid of its definition, and the attributes {@link #getEventDefBeanInfo}
     * offers): a rule applies when the event is of one of its events (or it names none) and its
     * filter conditions find it; a rule whose filter the stand-in cannot evaluate does not apply.
     * Reject Event drops the event, Suppress Alarm keeps it from raising an alarm, Set Severity gives
     * it the severity of its settings.
     */
    Override override(BeanEntity event)
    {
        Override o = new Override();
        long now = System.currentTimeMillis();
        for (EventRule rule : overrides)
        {
            if (!applies(rule, event, now))
                continue;
            if (rule.getType() == EventRuleType.RejectEvent)
                o.rejected = true;
            else if (rule.getType() == EventRuleType.SuppressAlarm)
                o.alarmSuppressed = true;
            else if (rule.getType() == EventRuleType.SetSeverity && rule instanceof CorrelationRule
                && ((CorrelationRule) rule).getCorrelationForm() instanceof FormPresentation)
            {
                Object severity = ((FormPresentation) ((CorrelationRule) rule).getCorrelationForm()).getValueFor("severity");
                if (severity != null)
                    o.severity = Integer.valueOf(String.valueOf(severity));
            }
        }
        return o;
    }

    /**
     * Whether the rule applies to the event: the event is of one of its events (or it names none)
     * and its filter conditions find it; a rule whose filter the stand-in cannot evaluate does not.
     */
    private static boolean applies(EventRule rule, BeanEntity event, long now)
    {
        List<String> oids = rule.getEventDef() != null ? rule.getEventDef().getNotificationOids() : null;
        if (oids != null && !oids.isEmpty() && !oids.contains(event.getValue("NotificationOID")))
            return false;
        try
        {
            return StandInFilters.matches(event, rule.getFilterConditions(), now);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /**
     * A rule needs a name that no other rule has, and its actions names that no action of another
     * rule has.
     */
    public synchronized ValidationParams validateRule(EventRule rule)
    {
        if (rule == null || rule.getName() == null || rule.getName().trim().length() == 0)
            return StandInMediationService.failed("A rule needs a name");
        for (EventRule other : rules.values())
        {
            if (other.getOid().equals(rule.getOid()))
                continue;
            if (other.getName().equalsIgnoreCase(rule.getName().trim()))
                return StandInMediationService.failed("The name " + rule.getName() + " is used by another rule");
        }
        if (rule instanceof AutomationRule && ((AutomationRule) rule).getRuleActions() != null)
        {
            for (RuleAction action : ((AutomationRule) rule).getRuleActions())
            {
                if (actionNameUsed(action.getName(), rule.getOid()))
                    return StandInMediationService.failed("The action name " + action.getName() + " is used by another rule");
            }
        }
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    public synchronized boolean isActionNameUsed(String actionName)
    {
        return actionNameUsed(actionName, null);
    }

    /**
     * True when an action of a rule other than the one of the oid has the name.
     */
    private boolean actionNameUsed(String actionName, String exceptRuleOid)
    {
        if (actionName == null)
            return false;
        for (EventRule other : rules.values())
        {
            if (other.getOid().equals(exceptRuleOid) || !(other instanceof AutomationRule)
                || ((AutomationRule) other).getRuleActions() == null)
                continue;
            for (RuleAction action : ((AutomationRule) other).getRuleActions())
            {
                if (actionName.equalsIgnoreCase(action.getName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * The settings of the rule type: device access: the kind of access; frequency threshold: how
     * many events within how many seconds, and whether fewer are rejected or suppressed; state
     * flutter: how many changes within how many seconds, and the same choice; set severity: the
     * severity; set service affecting: whether events are service affecting. The other types have
     * no settings (an empty form).
     */
    public AbstractPresentation<?> getCorrelationPresentation(EventRuleType type)
    {
        FormPresentation form = new FormPresentation();
        form.setFormTitle(type.getName());
        switch (type)
        {
        case DeviceAccess:
        {
            List<SelectionItem> items = new ArrayList<SelectionItem>();
            for (DeviceAccessType access : DeviceAccessType.values())
                items.add(new SelectionItem(label(access.name()), access));
            selection(form, "accessType", "Access type", items);
            break;
        }
        case FrequencyThreshold:
            form.add().numeric("thresholdCount", Integer.class).label("Events").required(true).value(5).validate().min(1).end();
            form.add().numeric("interval", Integer.class).label("Within (seconds)").required(true).value(60).validate().min(1).end();
            selection(form, "transient", "Events under the threshold", transientItems());
            break;
        case StateFlutter:
            form.add().numeric("changes", Integer.class).label("State changes").required(true).value(3).validate().min(2).end();
            form.add().numeric("interval", Integer.class).label("Within (seconds)").required(true).value(300).validate().min(1).end();
            selection(form, "transient", "Fluttering events", transientItems());
            break;
        case SetSeverity:
        {
            List<SelectionItem> items = new ArrayList<SelectionItem>();
            for (EventSeverity severity : EventSeverity.values())
                items.add(new SelectionItem(IEventService.SEVERITY_TABLE_TEXT[severity.ordinal()], severity.ordinal()));
            selection(form, "severity", "Severity", items);
            break;
        }
        case SetServiceAffecting:
            form.add().checkbox("serviceAffecting").label("Service affecting").value(Boolean.TRUE);
            break;
        default:
        }
        return form;
    }

    /** Whether the events a rule holds back are rejected (0) or kept as suppressed (1). */
    private static List<SelectionItem> transientItems()
    {
        List<SelectionItem> items = new ArrayList<SelectionItem>();
        items.add(new SelectionItem("Reject", 0));
        items.add(new SelectionItem("Suppress", 1));
        return items;
    }

    private static void selection(FormPresentation form, String attribute, String label, List<SelectionItem> items)
    {
        SelectionElement element = form.add().selection(attribute).label(label).required(true).value(0);
        element.setItems(items);
    }

    /** "LOGIN_FAILURE" as "Login failure". */
    private static String label(String constant)
    {
        String words = constant.replace('_', ' ').toLowerCase();
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /**
     * The attributes of an event a rule's filter can test: those of every event (a syslog message
     * for protocol translation rules) and, for one event definition, its variable bindings.
     */
    public BeanInfo getEventDefBeanInfo(EventRuleCategory category, EventRuleType type, String eventDefOid)
    {
        BeanInfo info = new BeanInfo();
        info.setEntityType(EVENT);
        info.setName("Event");
        info.setDescription("Event");
        Map<String, AttributeInfo> attributes = new LinkedHashMap<String, AttributeInfo>();
        if (category == EventRuleCategory.PROTOCOL_TRANSLATION)
        {
            add(attributes, "SysObjectID", "Sys Object ID", DataType.STRING);
            add(attributes, "DeviceIP", "Device IP", DataType.IP);
            add(attributes, "Facility", "Facility", DataType.STRING);
            add(attributes, "Message", "Message", DataType.STRING);
        }
        else
        {
            add(attributes, "NotificationOID", "Notification OID", DataType.STRING);
            add(attributes, "DeviceIP", "Device IP", DataType.IP);
            add(attributes, "SysObjectID", "Sys Object ID", DataType.STRING);
            add(attributes, "EntityName", "Entity Name", DataType.STRING);
            add(attributes, "EntityType", "Entity Type", DataType.STRING);
            add(attributes, "Description", "Description", DataType.STRING);
            AttributeInfo severity = add(attributes, "Severity", "Severity", DataType.INT);
            Map<String, String> severities = new LinkedHashMap<String, String>();
            for (EventSeverity s : EventSeverity.values())
                severities.put(String.valueOf(s.ordinal()), s.getDisplayName());
            severity.setValidValues(severities);
            if (eventDefOid != null)
            {
                for (Map.Entry<String, String> binding : events.bindingsOf(eventDefOid).entrySet())
                    add(attributes, binding.getKey(), binding.getValue(), DataType.STRING);
            }
        }
        info.setAttributes(attributes);
        info.setDefaultView(attributes.keySet().toArray(new String[attributes.size()]));
        return info;
    }

    /** The entity type of the events rules test. */
    static final String EVENT = "Event";

    private static AttributeInfo add(Map<String, AttributeInfo> attributes, String attrName, String label, DataType type)
    {
        AttributeInfo ai = new AttributeInfo(attrName);
        ai.setName(label);
        ai.setType(type);
        ai.setConstraints(new AttributeConstraints(null, StandInEntityTypes.filterOperators(type)));
        attributes.put(attrName, ai);
        return ai;
    }

    /**
     * Tries the criteria's pattern on its test message: whether it matches and, when it does, the
     * message its template makes ({n} the n-th group of the match).
     */
    public ValidationParams doSyslogMessageTest(SyslogEscalationCriteria criteria)
    {
        if (criteria == null || criteria.getMessagePattern() == null || criteria.getMessagePattern().length() == 0)
            return StandInMediationService.failed("No message pattern was given");
        if (criteria.getMessageTest() == null || criteria.getMessageTest().length() == 0)
            return StandInMediationService.failed("No test message was given");
        Matcher m;
        try
        {
            m = Pattern.compile(criteria.getMessagePattern()).matcher(criteria.getMessageTest());
        }
        catch (PatternSyntaxException e)
        {
            return StandInMediationService.failed("The message pattern is not valid: " + e.getDescription());
        }
        if (!m.find())
            return new ValidationParams(ValidationResultType.WARNING, "The test message does not match the pattern");
        String result = criteria.getMessageTemplate();
        if (result == null || result.length() == 0)
            return new ValidationParams(ValidationResultType.SUCCESS, "The test message matches the pattern");
        for (int g = m.groupCount(); g >= 0; g--)
            result = result.replace("{" + g + "}", m.group(g) != null ? m.group(g) : "");
        return new ValidationParams(ValidationResultType.SUCCESS, "The test message matches the pattern: " + result);
    }
}
