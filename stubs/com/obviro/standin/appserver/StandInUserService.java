// Stand-in for the application server's user service (IUserService): the users it is given, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.core.events.UserSignOnEvent;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The users saved here and the sign-on events reported for them. Only what the web tier's sign-in
 * calls (NVUserManager) is served.
 */
public class StandInUserService implements IUserService
{
    private static final String NOT_SERVED = "not served by the stand-in";

    /** Saved users by oid, in the order they were first saved. */
    private final Map<String, RCUser> users = new LinkedHashMap<String, RCUser>();
    /** Sign-on events, successful and failed, by login. */
    private final Map<String, List<UserSignOnEvent>> signOns = new HashMap<String, List<UserSignOnEvent>>();
    private long nextOid = 1;

    public RCUser createUser(String userId)
    {
        if (userId == null || userId.trim().length() == 0)
            throw new IllegalArgumentException("A user needs a login");
        RCUser user = new RCUser();
        user.setUserId(userId);
        return user;
    }

    public synchronized RCUser findUser(long portalUserId, String userId)
    {
        if (portalUserId > 0)
        {
            for (RCUser user : users.values())
            {
                if (user.getId() == portalUserId)
                    return user;
            }
        }
        return byLogin(userId);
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
     * The permissions given to the user of the portal user, its own and those of its groups; none
     * for a user not saved here.
     */
    synchronized List<FunctionalPerm> permissionsOf(long portalUserId)
    {
        RCUser user = findUser(portalUserId, null);
        List<FunctionalPerm> perms = new ArrayList<FunctionalPerm>();
        if (user != null && user.getUserPermissions() != null)
            perms.addAll(user.getUserPermissions());
        if (user != null)
        {
            for (FunctionalPerm p : StandInPermissions.ofGroups(user.getAssignedGroups()))
            {
                if (!perms.contains(p))
                    perms.add(p);
            }
        }
        return perms;
    }

    private RCUser byLogin(String userId)
    {
        for (RCUser user : users.values())
        {
            if (user.getUserId().equals(userId))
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

    public RCUser getUser(String userId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public ReturnParams validateUserId(String userId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * The saved users' logins by oid.
     */
    public synchronized Map<String, String> getAllUsersIds()
    {
        Map<String, String> ids = new LinkedHashMap<String, String>();
        for (RCUser user : users.values())
            ids.put(user.getOid(), user.getUserId());
        return ids;
    }

    public List<String> getAssignedGroups(String userId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * The permissions of the user of the login, its own and those of its groups.
     */
    public synchronized List<FunctionalPerm> getPermissions(String userId)
    {
        RCUser user = byLogin(userId);
        return user != null ? permissionsOf(user.getId()) : new ArrayList<FunctionalPerm>();
    }

    public void userLockoutOccurred(long portalUserId)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }
}
