package com.obviro.nvsi.eventrules.model;

/**
 * A rule action that runs a task with its parameters.
 */
public class TaskAction extends RuleAction
{
    private static final long serialVersionUID = 1L;

    private TaskActionData actionData;

    public TaskAction()
    {
        // Fixes the type to TASK_ACTION, which together with the name makes up the action's
        // equality.
        super(RuleActionType.TASK_ACTION);
    }

    public TaskActionData getActionData()
    {
        return actionData;
    }

    public void setActionData(TaskActionData actionData)
    {
        this.actionData = actionData;
    }
}
