package com.obviro.nvsi.inventory.usermgmt;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.core.events.UserSignOnEvent;

/**
 * The users of the application server. A user is known by its login (user id).
 */
public interface IUserService
{
  /**
   * @return a new, unsaved user with the login
   */
  RCUser createUser(String userId);

  /**
   * Users are addressed by login, except in the calls that also or only take a portal user id,
   * which is a long.
   */
  RCUser getUser(String userId);

  /**
   * @return the user of the portal user with the id, or else the user with the login, or null
   */
  RCUser findUser(long portalUserId, String userId);

  ModificationParams saveUser(RCUser user);

  void deleteUser(String userId);

  /**
   * @return an error when the login may not be used for a new user
   */
  ReturnParams validateUserId(String userId);

  /**
   * @return the login of every user, by user oid
   */
  Map<String, String> getAllUsersIds();

  List<String> getAssignedGroups(String userId);

  /**
   * @return the effective permissions of the user
   */
  List<FunctionalPerm> getPermissions(String userId);

  /**
   * Takes only the portal user id, not the login.
   */
  void userLockoutOccurred(long portalUserId);

  /**
   * ifUserExistsLogEvent records the same event but only when the user exists, and returns whether
   * it did.
   */
  void addUserSignOnEvent(String userId, long portalUserId, UserSignOnEvent event);

  /**
   * Records the sign-on event for the user when the user exists.
   * 
   * @return true when the user exists
   */
  boolean ifUserExistsLogEvent(String userId, long portalUserId, UserSignOnEvent event);
}
