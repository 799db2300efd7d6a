package com.obviro.nvsi.eventrules.model;

import java.util.List;

/**
 * A rule that runs actions for the events it matches (for alarms only, if alarmOnly), on all
 * matching entities or only on its explicit members.
 */
public class AutomationRule extends EventRule
{
    private static final long serialVersionUID = 1L;

    private boolean alarmOnly;
    private boolean explicitMembership;
    /**
     * Null on a new rule until set; callers check before iterating.
     */
    private List<RuleAction> ruleActions;

    public AutomationRule()
    {
        // A new instance is always an automation rule, though setCategory and setType can still
        // change both afterwards.
        super(EventRuleCategory.AUTOMATION, EventRuleType.Automation);
    }

    public boolean isAlarmOnly()
    {
        return alarmOnly;
    }

    public void setAlarmOnly(boolean alarmOnly)
    {
        this.alarmOnly = alarmOnly;
    }

    public boolean isExplicitMembership()
    {
        return explicitMembership;
    }

    public void setExplicitMembership(boolean explicitMembership)
    {
        this.explicitMembership = explicitMembership;
    }

    public List<RuleAction> getRuleActions()
    {
        return ruleActions;
    }

    public void setRuleActions(List<RuleAction> ruleActions)
    {
        this.ruleActions = ruleActions;
    }
}
