// Stand-in for the application server's user service (IUserService): the users it is given, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.core.events.UserSignOnEvent;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users saved here and the sign-on events reported for them. A user's effective permissions
 * are its own with those of its groups ({@link StandInGroupService}) added, action by action.
 */
public class StandInUserService implements IUserService
{
    private final StandInGroupService groups;
    private final StandInPermissionService permissions;
    /** Saved users by oid, in the order they were first saved. */
    private final Map<String, RCUser> users = new LinkedHashMap<String, RCUser>();
    /** Sign-on events, successful and failed, by login. */
    private final Map<String, List<UserSignOnEvent>> signOns = new HashMap<String, List<UserSignOnEvent>>();
    private long nextOid = 1;

    StandInUserService(StandInGroupService groups, StandInPermissionService permissions)
    {
        this.groups = groups;
        this.permissions = permissions;
    }

    /**
     * A new user with the login (which may still be unknown: null), in no group.
     */
    public RCUser createUser(String userId)
    {
        RCUser user = new RCUser();
        user.setUserId(userId);
        return withGroups(user);
    }

    public synchronized RCUser getUser(String userId)
    {
        RCUser user = byLogin(userId);
        return user != null ? withGroups(user) : null;
    }

    public synchronized RCUser findUser(long portalUserId, String userId)
    {
        if (portalUserId > 0)
        {
            for (RCUser user : users.values())
            {
                if (user.getId() == portalUserId)
                    return withGroups(user);
            }
        }
        RCUser user = byLogin(userId);
        return user != null ? withGroups(user) : null;
    }

    /**
     * Stores the user, a new one under a new oid; a login belongs to one user only.
     */
    public synchronized ModificationParams saveUser(RCUser user)
    {
        if (user.getUserId() == null || user.getUserId().trim().length() == 0)
            return failed(NVSErrorType.VALIDATION, "A user needs a login");
        RCUser sameLogin = byLogin(user.getUserId());
        if (sameLogin != null && !sameLogin.getOid().equals(user.getOid()))
            return failed(NVSErrorType.SAVE_FAILED, "The login " + user.getUserId() + " is taken");
        if (user.getOid() == null)
            user.setOid("RCUser-" + nextOid++);
        else if (!users.containsKey(user.getOid()))
            return failed(NVSErrorType.SAVE_FAILED, "No user " + user.getOid());
        user.setConfirmPassword(null);
        user.setEffectivePermissions(new ArrayList<FunctionalPerm>());
        user.setAvailableGroups(new ArrayList<String>());
        if (user.getAssignedGroups() == null)
            user.setAssignedGroups(new ArrayList<String>());
        if (user.getUserPermissions() == null)
            user.setUserPermissions(new ArrayList<FunctionalPerm>());
        users.put(user.getOid(), user);
        return new ModificationParams(user.getOid());
    }

    public synchronized void deleteUser(String userId)
    {
        RCUser user = byLogin(userId);
        if (user == null)
            throw new IllegalArgumentException("No user " + userId);
        users.remove(user.getOid());
    }

    public synchronized void addUserSignOnEvent(String userId, long portalUserId, UserSignOnEvent event)
    {
        List<UserSignOnEvent> events = signOns.get(userId);
        if (events == null)
        {
            events = new ArrayList<UserSignOnEvent>();
            signOns.put(userId, events);
        }
        events.add(event);
    }

    public synchronized boolean ifUserExistsLogEvent(String userId, long portalUserId, UserSignOnEvent event)
    {
        RCUser user = findUser(portalUserId, userId);
        if (user == null)
            return false;
        addUserSignOnEvent(user.getUserId(), portalUserId, event);
        return true;
    }

    /**
     * The effective permissions of the user of the portal user; none for a user not saved here.
     */
    synchronized List<FunctionalPerm> permissionsOf(long portalUserId)
    {
        RCUser user = portalUserId > 0 ? findUser(portalUserId, null) : null;
        return user != null ? effective(user) : new ArrayList<FunctionalPerm>();
    }

    /**
     * The user's own permissions and those of its groups; the actions of one function are joined.
     */
    private List<FunctionalPerm> effective(RCUser user)
    {
        Map<String, FunctionalPerm> byName = new LinkedHashMap<String, FunctionalPerm>();
        List<FunctionalPerm> all = new ArrayList<FunctionalPerm>();
        if (user.getUserPermissions() != null)
            all.addAll(user.getUserPermissions());
        for (String group : user.getAssignedGroups())
            all.addAll(groups.getPermissions(group));
        for (FunctionalPerm p : all)
        {
            FunctionalPerm known = byName.get(p.getName());
            int mask = p.getMask() | (known != null ? known.getMask() : 0);
            byName.put(p.getName(), new FunctionalPerm(p.getOid(), p.getName(), mask, p.getDisplayName(), p.getDescription()));
        }
        List<FunctionalPerm> perms = new ArrayList<FunctionalPerm>();
        for (FunctionalPerm p : byName.values())
        {
            if (p.getMask() != 0)
                perms.add(p);
        }
        return perms;
    }

    /**
     * A copy of the user with every function among its own permissions (without actions where it
     * has none), the groups it is not in as its available groups and its effective permissions.
     */
    private RCUser withGroups(RCUser stored)
    {
        RCUser user = StandInMonitors.copy(stored);
        permissions.complete(user.getUserPermissions());
        user.getAvailableGroups().clear();
        for (String group : groups.groupNames())
        {
            if (!containsIgnoreCase(user.getAssignedGroups(), group))
                user.getAvailableGroups().add(group);
        }
        user.getEffectivePermissions().clear();
        user.getEffectivePermissions().addAll(effective(user));
        return user;
    }

    private static boolean containsIgnoreCase(List<String> names, String name)
    {
        for (String n : names)
        {
            if (n.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * The login of the user of the portal user, or null.
     */
    synchronized String loginOf(long portalUserId)
    {
        RCUser user = portalUserId > 0 ? findUser(portalUserId, null) : null;
        return user != null ? user.getUserId() : null;
    }

    private RCUser byLogin(String userId)
    {
        if (userId == null)
            return null;
        for (RCUser user : users.values())
        {
            if (userId.equals(user.getUserId()))
                return user;
        }
        return null;
    }

    private static ModificationParams failed(NVSErrorType type, String message)
    {
        ModificationParams params = new ModificationParams();
        params.setError(NVSError.create(type, message));
        return params;
    }

    /**
     * An error when the login is empty, has white space or belongs to a user.
     */
    public synchronized ReturnParams validateUserId(String userId)
    {
        ReturnParams params = new ReturnParams(new ArrayList<BeanEntity>());
        if (userId == null || userId.trim().length() == 0)
            params.setError(NVSError.create(NVSErrorType.VALIDATION, "A user needs a login"));
        else if (!userId.equals(userId.trim()) || userId.indexOf(' ') > -1)
            params.setError(NVSError.create(NVSErrorType.VALIDATION, "A login has no spaces"));
        else if (byLogin(userId) != null)
            params.setError(NVSError.create(NVSErrorType.VALIDATION, "The login " + userId + " is taken"));
        return params;
    }

    public synchronized Map<String, String> getAllUsersIds()
    {
        Map<String, String> ids = new LinkedHashMap<String, String>();
        for (RCUser user : users.values())
            ids.put(user.getOid(), user.getUserId());
        return ids;
    }

    public synchronized List<String> getAssignedGroups(String userId)
    {
        RCUser user = byLogin(userId);
        if (user == null)
            throw new IllegalArgumentException("No user " + userId);
        return new ArrayList<String>(user.getAssignedGroups());
    }

    public synchronized List<FunctionalPerm> getPermissions(String userId)
    {
        RCUser user = byLogin(userId);
        if (user == null)
            throw new IllegalArgumentException("No user " + userId);
        return effective(user);
    }

    /**
     * Marks the user of the portal user locked out now.
     */
    public synchronized void userLockoutOccurred(long portalUserId)
    {
        for (RCUser user : users.values())
        {
            if (user.getId() == portalUserId)
                user.setLockedOutDate(new Date());
        }
    }
}
