package com.obviro.nvsi.eventrules;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.eventrules.model.SyslogEscalationCriteria;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.transport.beans.BeanInfo;

/**
 * Event rules (notification mappings): automation, definition override, stream correlation and
 * syslog escalation rules. A rule comes as the model class of its category (AutomationRule,
 * CorrelationRule or SyslogRule).
 */
public interface IEventRulesService
{
    /**
     * A new, unsaved rule of the category and type.
     */
    <T extends EventRule> T createRule(EventRuleCategory category, EventRuleType type);

    <T extends EventRule> T getRule(String ruleOid);

    /**
     * An unsaved copy of the rule, named "CopyOf" and the rule's name; null if there is no rule.
     */
    EventRule copyRule(String ruleOid);

    /**
     * The rule passed in may be an AutomationRule, CorrelationRule or SyslogRule; the category and
     * type it carries tell them apart.
     */
    ModificationParams saveRule(EventRule rule);

    /**
     * Deletes the rule; the result's token reports the end.
     */
    ReturnParams deleteRule(String ruleOid);

    /**
     * Checks the rule (for example that its name is not used by another rule).
     */
    ValidationParams validateRule(EventRule rule);

    /**
     * RuleAction equality rests on type and name alone, so two actions of one type must not share
     * a name within a rule.
     */
    boolean isActionNameUsed(String actionName);

    /**
     * The settings form of a correlation rule type.
     */
    AbstractPresentation<?> getCorrelationPresentation(EventRuleType type);

    /**
     * The attributes a rule's filter can test, for the event definition (or for any event when
     * eventDefOid is null).
     */
    BeanInfo getEventDefBeanInfo(EventRuleCategory category, EventRuleType type, String eventDefOid);

    /**
     * Tries the criteria on their test message.
     */
    ValidationParams doSyslogMessageTest(SyslogEscalationCriteria criteria);
}
