package com.obviro.nvsi.eventrules.model;

import java.util.List;

/**
 * A rule that escalates syslog messages to events by its criteria.
 */
public class SyslogRule extends EventRule
{
    private static final long serialVersionUID = 1L;

    /**
     * Entries are SyslogEscalationCriteria, not RuleAction objects; the list is null on a new rule
     * until set.
     */
    private List<SyslogEscalationCriteria> syslogActions;

    public SyslogRule()
    {
        super(EventRuleCategory.PROTOCOL_TRANSLATION, EventRuleType.SyslogEscalation);
    }

    public List<SyslogEscalationCriteria> getSyslogActions()
    {
        return syslogActions;
    }

    public void setSyslogActions(List<SyslogEscalationCriteria> syslogActions)
    {
        this.syslogActions = syslogActions;
    }
}
