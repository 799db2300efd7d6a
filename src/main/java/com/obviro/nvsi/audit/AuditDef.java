package com.obviro.nvsi.audit;

import java.io.Serializable;

/**
 * The audit setting of one action: its security level, whether it is audited and whether it
 * emits an event. The action key identifies it.
 */
public class AuditDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The action key identifies the setting, so it must stay unchanged when an edited setting is
     * saved.
     */
    private String actionKey;
    private String actionName;
    private String ownerName;
    /**
     * Any int is kept here; no range is checked.
     */
    private int securityLevel;
    /**
     * This flag is negative, so true means the action is not audited and the default false means
     * it is.
     */
    private boolean disabled;
    /**
     * This is independent of disabled; nothing here ties emitting an event to auditing.
     */
    private boolean emitEvent;

    public String getActionKey()
    {
        return actionKey;
    }

    public void setActionKey(String actionKey)
    {
        this.actionKey = actionKey;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public int getSecurityLevel()
    {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel)
    {
        this.securityLevel = securityLevel;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public boolean isEmitEvent()
    {
        return emitEvent;
    }

    public void setEmitEvent(boolean emitEvent)
    {
        this.emitEvent = emitEvent;
    }
}
