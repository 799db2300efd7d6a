package com.obviro.nvsi.eventrules.model;

/**
 * A rule action that records a configuration change of the event's device.
 */
public class ConfigChangeAction extends RuleAction
{
    private static final long serialVersionUID = 1L;

    public ConfigChangeAction()
    {
        // Carries no data of its own; the type alone identifies the action.
        super(RuleActionType.CONFIG_CHANGE_ACTION);
    }
}
