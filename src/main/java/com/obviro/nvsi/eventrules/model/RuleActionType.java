package com.obviro.nvsi.eventrules.model;

/**
 * The kinds of action an automation rule runs.
 */
public enum RuleActionType
{
    /**
     * The display names and descriptions are fixed text; name() remains the key valueOf() accepts.
     */
    TASK_ACTION("Task", "Runs a task"),
    EMAIL_ACTION("E-mail", "Sends e-mail and SMS notifications"),
    FORWARD_NORTHBOUND_ACTION("Forward Northbound", "Forwards the event northbound"),
    CONFIG_CHANGE_ACTION("Configuration Change", "Records the configuration change");

    private final String displayName;
    private final String description;

    private RuleActionType(String displayName, String description)
    {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }
}
