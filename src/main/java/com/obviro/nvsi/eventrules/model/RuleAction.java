package com.obviro.nvsi.eventrules.model;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;

/**
 * An action of an automation rule. Within a rule an action is identified by its type and name:
 * two actions of the same type and name are equal.
 */
public class RuleAction implements Serializable
{
    private static final long serialVersionUID = 1L;

    private RuleActionType actionType;
    private String oid;
    private String name;
    private boolean systemAction;

    protected RuleAction()
    {
    }

    protected RuleAction(RuleActionType actionType)
    {
        this.actionType = actionType;
    }

    public RuleActionType getActionType()
    {
        return actionType;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isSystemAction()
    {
        return systemAction;
    }

    public void setSystemAction(boolean systemAction)
    {
        this.systemAction = systemAction;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof RuleAction))
            return false;
        RuleAction other = (RuleAction) obj;
        // oid and systemAction take no part in equality, so a saved and an unsaved action of the
        // same type and name are equal.
        return actionType == other.actionType && ObjectUtils.equals(name, other.name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields as equals, keeping the two consistent; renaming an action
        // while it sits in a HashSet or as a map key makes it unfindable there.
        return ObjectUtils.hashCode(actionType) * 31 + ObjectUtils.hashCode(name);
    }
}
