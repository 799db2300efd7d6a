package com.obviro.nvsi.container;

import com.obviro.core.security.PermittedAction;

import java.io.Serializable;
import java.util.Collection;

/**
 * What a user or role may do on a container, as a mask of permitted actions. An entry may be
 * inherited from a container higher in the tree.
 */
public class ContainerAuthDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String oid;
    private String userOrRoleOID;
    private int permittedActions;
    private boolean inherited;
    private String inhertedContainerOid;

    /**
     * Leaves every field unset: no actions permitted, not inherited.
     */
    public ContainerAuthDTO()
    {
    }

    public ContainerAuthDTO(String oid, String userOrRoleOID, Collection<PermittedAction> actions,
        String inheritedContainerOid)
    {
        this.oid = oid;
        this.userOrRoleOID = userOrRoleOID;
        this.inhertedContainerOid = inheritedContainerOid;
        // Inherited exactly when an inheriting container is given; the setters can later set the
        // two apart.
        this.inherited = inheritedContainerOid != null;
        updatePermissions(actions);
    }

    public String getOid()
    {
        return oid;
    }

    public String getUserOrRoleOID()
    {
        return userOrRoleOID;
    }

    /**
     * The mask of the permitted actions.
     */
    public int getPermittedActions()
    {
        return permittedActions;
    }

    /**
     * Replaces the permitted actions with the given ones.
     */
    public void updatePermissions(Collection<PermittedAction> actions)
    {
        // Null or empty actions give 0, for which every can check is false.
        int mask = 0;
        if (actions != null)
        {
            // Masks are ORed, so a repeated action changes nothing; e.g. masks 1 and 4 give 5.
            for (PermittedAction a : actions)
                mask |= a.mask();
        }
        this.permittedActions = mask;
    }

    private boolean can(PermittedAction action)
    {
        // Any shared bit counts: an action whose mask has several bits is granted when one of them
        // is set.
        return (permittedActions & action.mask()) != 0;
    }

    public boolean canRead()
    {
        return can(PermittedAction.READ);
    }

    public boolean canWrite()
    {
        return can(PermittedAction.WRITE);
    }

    public boolean canExecute()
    {
        return can(PermittedAction.EXECUTE);
    }

    public boolean canAdd()
    {
        return can(PermittedAction.ADD);
    }

    public boolean canDelete()
    {
        return can(PermittedAction.DELETE);
    }

    public boolean isInherited()
    {
        return inherited;
    }

    public void setInherited(boolean inherited)
    {
        this.inherited = inherited;
    }

    public String getInhertedContainerOid()
    {
        return inhertedContainerOid;
    }

    public void setInhertedContainerOid(String inhertedContainerOid)
    {
        this.inhertedContainerOid = inhertedContainerOid;
    }
}
