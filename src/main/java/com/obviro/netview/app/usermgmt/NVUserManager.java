/*
 * Keeps application-server user records (RCUser, through IUserService) in step with portal users,
 * but only when the auth provider reports standalone mode. Portal callbacks look up the portal
 * user and their IAuthentication entries, each naming an instance, and hand each entry to
 * updateUser or updateUserRoles. Those methods find or create the record, then copy across the
 * password, lockout, expiry, ids, roles and names, and save only when something counted as
 * changed. Creation writes the record before provider.add registers a new authentication on the
 * first system domain. Sign-on creates the record when the instance does not know the user. One
 * shared instance is exposed through getInstance.
 */
package com.obviro.netview.app.usermgmt;

import com.obviro.netview.common.exceptions.AuthException;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServicePool;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.auth.UserAuthentication;
import com.obviro.nva.portal.LoginHelper;
import com.obviro.nva.portal.events.UserLoginFailListener;
import com.obviro.nva.portal.events.UserLoginListener;
import com.obviro.nva.portal.events.UserProfileChangeListener;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portal.model.Association;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.BrandingInfo;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.usermgmt.GroupType;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.redcell.interfaces.core.events.UserSignOnEvent;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import release.Development;

public class NVUserManager implements UserProfileChangeListener,UserLoginListener, UserLoginFailListener {
	
	private static final Log LOG = LogFactory.getLog(NVUserManager.class); 
	
	/**
	 * Read once when the class loads. Each profile, association and sign-on handler does nothing
	 * when it is false, while onUserLoginFailed runs either way.
	 */
	private static boolean isStandAlone;
	
	static {
		isStandAlone = AdapterFactory.getAuthProvider().isStandAlone();
	}

	/**
	 * Declared after the static block, so isStandAlone is already set when the singleton is built.
	 */
	private final static NVUserManager instance = new NVUserManager();

	public static NVUserManager getInstance() { return instance; }
	
	public void userCreatedProfile(long userId, String password) {
		userCreatedProfile(userId, password, null);
	}

	/**
	 * Only the first system domain is used. With no authentication supplied, a new one is built
	 * from that domain's id and default address plus the portal user's id and screen name. With
	 * one supplied, its password replaces the argument. The record is written before provider.add,
	 * which is why updateUser skips the provider update while creating.
	 */
	public void userCreatedProfile(long userId, String password, IAuthentication authentication) {
		// A null argument becomes empty, so without a supplied authentication updateUser's
		// password sync runs instead of being skipped.
		if(password == null) password = "";

		if (Development.isDebugEnabled) LOG.info("userCreatedProfile for : "+userId);

		if(isStandAlone) {
			try {
				IPortletUser user = AdapterFactory.getPortal().getUser(userId);
				if(user == null) return;
				if (Development.isDebugEnabled)LOG.info("user  : "+user.getScreenName());

				try {
					IAuthentication auth = null;
					try {
						/* Sets up the user in nvAppServer */
						IAuthProvider provider = AdapterFactory.getAuthProvider();
						List<ServerDomain> domains = provider.getSystemDomains();
						ServerDomain singleDomain = null;
						if(domains != null && domains.size() > 0) {
							singleDomain = domains.get(0);
							if(authentication == null){
								auth = UserAuthentication.create(singleDomain.getDomainId(), user.getUserId(), user.getScreenName(), "", singleDomain.getDefaultAddress(), singleDomain.getDefaultAddress());
							} else {
								auth = authentication;
								password = auth.getPassword();
							}
							try {
								updateUser(user, auth, password, true);
							} catch(Throwable t) {
								LOG.error("Unable to update user on Application Server: "+userId, t);
							}
							provider.add(auth);
							return;

						} else {
							LOG.warn("No Application Server domains found during User creation.");
							return;
						}

					} catch (DomainException de){
						de.printStackTrace();
						return;
					}

				} catch(Exception e) {
					LOG.error("Unable to update user: "+userId, e);
					e.printStackTrace();
				}
			} catch(Exception e) {
				LOG.error("Unable to update user "+userId, e);
				e.printStackTrace();
			}
		}
	}
	
	public void userRemovedProfile(IPortletUser user) {
		System.out.println("user removed profile: " + user.getScreenName());
		if(isStandAlone) {
			try { 
				IAuthProvider provider = AdapterFactory.getAuthProvider();
				// The user is deleted on each authentication's instance and that authentication is
				// removed. A failure on one instance is logged without stopping the others.
				List<IAuthentication> auths = provider.getAuthenticationForUser(user.getUserId());
				if(auths != null) {
					for(IAuthentication auth : auths) {				
						try {
							/* Removes the user from nvAppServer */				
							IUserService userSvc = ServicePool.get(auth.getInstanceId(), IUserService.class);
							userSvc.deleteUser(user.getScreenName());
							provider.remove(auth);
						} catch(Exception e) {
							LOG.error("Unable to update user: "+user.getScreenName(), e);
							e.printStackTrace();
						}
					}
				}
			} catch(Exception e) {
				LOG.error("Unable to update user "+user.getScreenName(), e);
				e.printStackTrace();
			}
		}
	}

	public void userModifiedProfile(long userId, String password) {
		if(isStandAlone) {
			try { 
				IPortletUser user = AdapterFactory.getPortal().getUser(userId);
				if(user != null) {
					List<IAuthentication> auths = AdapterFactory.getAuthProvider().getAuthenticationForUser(userId);
					if(auths != null) {
						// Lockout is reported only to the first instance reached without an
						// exception, even when several authentications exist.
						boolean lockoutNotified = false;
						for(IAuthentication auth : auths) {
							try {
								/* Sets up the user in nvAppServer */
								updateUser(user, auth, password, false);
								if(user.isLockout() && !lockoutNotified) {
									IUserService userSvc = ServicePool.get(auth.getInstanceId(), IUserService.class);
									userSvc.userLockoutOccurred(userId);
									lockoutNotified=true;
								}
							} catch(AuthException e) {
								System.out.println("XY - We need to Queue this.." + userId + ", " +"NVUserManager");
								throw e;
							} catch(Exception e) {
								LOG.error("Unable to update user: "+userId, e);
								e.printStackTrace();
							}
						}
					}
				}
			} catch(AuthException e) {
			} catch(Exception e) {
				LOG.error("Unable to update user "+userId, e);
				e.printStackTrace();
			}
		}
	}

	public void userAddAssociation(Association type, long typeId, long userId) {
		if(isStandAlone) {
			try { 
				IPortletUser user = AdapterFactory.getPortal().getUser(userId);
				if(user != null) {
					List<IAuthentication> auths = AdapterFactory.getAuthProvider().getAuthenticationForUser(userId);
					for(IAuthentication auth : auths) {
						try {
							/* Sets up the user in nvAppServer */
							updateUserRoles(type, typeId, user, auth, false);
							// Runs only when updateUserRoles returns normally; a lookup or save
							// failure skips it for that instance and is logged below.
							PermissionManager.expire(userId, auth.getInstanceId());
						} catch(Exception e) {
							LOG.error("Unable to update user: "+userId, e);
							e.printStackTrace();
						}
					}
				}
			} catch(Exception e) {
				LOG.error("Unable to update user "+userId, e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same flow as userAddAssociation with remove set, so the role title is taken out of the
	 * assigned groups.
	 */
	public void userRemoveAssociation(Association type, long typeId, long userId) {
		if(isStandAlone) {
			try { 
				IPortletUser user = AdapterFactory.getPortal().getUser(userId);
				if(user != null) {
					List<IAuthentication> auths = AdapterFactory.getAuthProvider().getAuthenticationForUser(userId);
					for(IAuthentication auth : auths) {
						try {
							/* Sets up the user in nvAppServer */
							updateUserRoles(type, typeId, user, auth, true);
							PermissionManager.expire(userId, auth.getInstanceId());
						} catch(Exception e) {
							LOG.error("Unable to update user: "+userId, e);
							e.printStackTrace();
						}
					}
				}
			} catch(Exception e) {
				LOG.error("Unable to update user "+userId, e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ensures the USER group is assigned, and SUPER_USER too when branding names a super user with
	 * a matching screen name, taking each out of the available list. Only the lists returned by
	 * the getters are edited and nothing is saved here, so callers rely on the later saveUser. A
	 * null assigned list gets nothing added.
	 */
	private void validateDefaultRoles(RCUser rcUser, IPortletUser user) {
		List<String> assigned = rcUser.getAssignedGroups();
		List<String> available = rcUser.getAvailableGroups();

		if(assigned != null && !assigned.contains(GroupType.USER.getGroupName())) {
			assigned.add(GroupType.USER.getGroupName());
			if(available != null && available.contains(GroupType.USER.getGroupName())) available.remove(GroupType.USER.getGroupName());
		}

		if(Registry.hasBrandingInfo()) {
			BrandingInfo brand = Registry.getBrandingInfo();
			if(brand.hasSuperUser() && brand.getSuperUser().screenName.equals(user.getScreenName())) {
				if(assigned != null && !assigned.contains(GroupType.SUPER_USER.getGroupName())) {
					assigned.add(GroupType.SUPER_USER.getGroupName());
					if(available != null && available.contains(GroupType.SUPER_USER.getGroupName())) available.remove(GroupType.SUPER_USER.getGroupName());
				}
			}
		}
	}
	
	private void updateUser(IPortletUser user, IAuthentication auth, String password, boolean create) {
		
		// With no authentication the pool's default IUserService is used; otherwise the service
		// for the authentication's instance.
		IUserService userSvc = (auth == null) ? 
				ServicePool.get(IUserService.class) : ServicePool.get(auth.getInstanceId(), IUserService.class);
		
		RCUser rcUser = null;
		boolean changed = false;

		// Creating always starts from a fresh record: any record found by id and screen name is
		// deleted first. A failing lookup or delete is ignored, so createUser still runs.
		if(create) {
			try {
				rcUser = userSvc.findUser(user.getUserId(), user.getScreenName());
				if(rcUser != null) userSvc.deleteUser(rcUser.getUserId());
			} catch (Exception e){
				
			}
			rcUser = userSvc.createUser(user.getScreenName());
			validateDefaultRoles(rcUser, user);
			changed = true;
		} else {
			try {
				rcUser = userSvc.findUser(user.getUserId(), user.getScreenName());
			} catch(Exception ge) {
				//user doesn't exist?-- would be weird if we got here from userModified. let's create the user.
				LOG.error("Unable to retrieve user "+user.getUserId(), ge);
			}
			try {
				// A user missing on a modify is created here and, when no password was passed,
				// takes the authentication's password. If creation fails the method returns with
				// nothing saved.
				if(rcUser == null) {
					create = true;
					rcUser = userSvc.createUser(user.getScreenName());
					validateDefaultRoles(rcUser, user);
					if(password == null && auth != null && auth.getPassword() != null) {
						password = auth.getPassword();
					}
				}
			} catch(Exception ce) {
				LOG.error("Unable to create non-existing user "+user.getUserId(), ce);
				return;
			}
			
			// Keeps the authentication's user name equal to the portal screen name after a rename.
			// A provider failure is printed and the sync goes on.
			if(auth != null && !auth.getUser().equals(user.getScreenName())) {
				auth.setUser(user.getScreenName());
				try {
					AdapterFactory.getAuthProvider().update(auth);
				} catch (DomainException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The password is written when the record has none or a different one. The provider update
		// is skipped whenever create is true, including the missing-user fallback above. Any
		// failure here is logged at debug level and leaves changed as it was.
		if(password != null && 
				(rcUser.getPassword() == null || rcUser.getPassword().length() == 0 || !rcUser.getPassword().equals(password))) try { 
			if(auth != null) auth.setPassword(password);
			if(!create) AdapterFactory.getAuthProvider().update(auth);
			rcUser.setPassword(password); rcUser.setConfirmPassword(password); rcUser.setForcePasswordChange(false);
			changed = true;
		} catch(Exception pwe) {
			LOG.debug("Unable to update password for user "+user.getUserId());
		}
		
		// Aligning the record's user id with the screen name does not set changed on its own.
		if(rcUser.getUserId() == null || !rcUser.getUserId().equals(user.getScreenName())) {
			rcUser.setUserId(user.getScreenName());
		}
		
		// One timestamp is shared by the lock and expiry updates below.
		Date current = new Date();
		
		// Setting a lock date does not set changed, so on its own it is saved only when another
		// field changed too; setting an expiry date and clearing either does set it.
		if(rcUser.getLockedOutDate() == null && user.isLockout()) {
			/* Lock user, if user was not locked out before but is now */
			rcUser.setLockedOutDate(current); 
		} else if(rcUser.getLockedOutDate() != null && !user.isLockout())  {
			/* Unlock user, if user was locked out but unlocked */
			changed=true; rcUser.setLockedOutDate(null); 
		}

		
		/* Sets the user Active state */
		if(rcUser.getExpirationDate() == null && !user.isActive()) {
			/* Make the user expire, if user was not expired before but is now */
			changed=true; rcUser.setExpirationDate(current);
		} else if(rcUser.getExpirationDate() != null && user.isActive())  {
			/* Make the user not expired, if user was expired before but not now */
			changed=true; rcUser.setExpirationDate(null);
		}
		
		
		// The record's numeric id follows the portal user id.
		if(rcUser.getId() != user.getUserId()) {
			changed=true; rcUser.setId(user.getUserId());
		}
		
		/* Role Sync */
		if(CollectionUtils.isNotEmpty(user.getRoles())) {
			final List<String> assignedRoles = Lists.newArrayList();
			for(final Role r : user.getRoles()) {
				if(r.getType() == Role.Type.REGULAR) {
					assignedRoles.add(r.getTitle());
				}
			}			
			for(final String g : new String[] { GroupType.USER.getGroupName(), GroupType.SUPER_USER.getGroupName() }) {
				if(rcUser.getAssignedGroups() != null && rcUser.getAssignedGroups().contains(g) && !assignedRoles.contains(g)) assignedRoles.add(g);
			}

			if(!CollectionUtils.isEqualCollection(rcUser.getAssignedGroups(), assignedRoles)) {
				changed = true;
				rcUser.setAssignedGroups(assignedRoles);
			}
		}
		
		// Names are copied only when a full name exists. A null record field is always assigned,
		// and a null portal part never replaces a set value. A middle-name change does not set
		// changed, so it is saved only alongside another change.
		if(user.getFullName() != null) {
			try {
				String first = user.getFirstName(), last = user.getLastName(), middle = user.getMiddleName();
				if (rcUser.getFirstName() == null || 
						(first != null && !rcUser.getFirstName().equals(first))) 
				{ 
					changed = true; rcUser.setFirstName(first); 
				}
				if (rcUser.getMiddleName() == null ||
						(middle != null && !rcUser.getMiddleName().equals(middle))) 
				{ 
					rcUser.setMiddleName(middle);
				}
				if (rcUser.getLastName() == null || 
						(last != null && !rcUser.getLastName().equals(last))) 
				{ 
					changed = true; rcUser.setLastName(last); 
				}
			} catch(Exception pwe) {
				LOG.error("Unable to update name fields for user "+user.getUserId()); 
				pwe.printStackTrace();
			}
		}
		
		// Save failures, errors included, are logged and not thrown.
		if(changed) {
			try {
				userSvc.saveUser(rcUser);
			} catch(Throwable t) {
				LOG.error(t.getMessage(), t);
			}
		}
	}

	/**
	 * Adds or removes the title of the portal role typeId in the record's assigned groups, aligns
	 * the numeric id, and saves only on a change. Exceptions are not caught here, so callers log
	 * them per instance. A missing record does nothing; a missing role syncs only the id.
	 */
	private void updateUserRoles(Association type, long typeId, IPortletUser user, IAuthentication auth, boolean remove) {
		IUserService userSvc = ServicePool.get(auth.getInstanceId(), IUserService.class);
		
		RCUser rcUser = userSvc.findUser(user.getUserId(), user.getScreenName());

		if(rcUser != null) {
			List<String> assigned = rcUser.getAssignedGroups();
			boolean changed = false;

			if(user.getUserId() != rcUser.getId()) {
				rcUser.setId(user.getUserId()); changed = true;
			}
			Role role = AdapterFactory.getPortal().getRole(typeId);
			if(role != null) {
				String roleName = role.getTitle();
				if(remove && assigned.contains(roleName)) { changed = true; assigned.remove(roleName); }
				else if(!remove && !assigned.contains(roleName)) { changed = true; assigned.add(roleName); }
			}

			/* Save the changes */
			if(changed) {
				userSvc.saveUser(rcUser);
			}
		}
	}

	@Override
	public void userSignedOff(long userId, boolean isLocal) {
	}

	@Override
	public void userSignedOn(long userId, boolean isLocal) {
		// Only local sign-ons are handled, and only the first authentication is used.
		if(!isLocal) return;
		if(isStandAlone) {
			IAuthentication auth = null;
			IPortletUser user = null;
			try {
				/* Whenever a user logs in make sure we have a central user */
				user = AdapterFactory.getPortal().getUser(userId);
				if(user == null) return; /* n/a in case of user null */
				List<IAuthentication> auths = AdapterFactory.getAuthProvider().getAuthenticationForUser(userId);
				if(auths != null && auths.size() > 0) {
					auth = auths.get(0);
				} else {
					LOG.warn("Authentication not found for: "+user.getUserId()+","+user.getFullName());
					return;
				}
			} catch (AuthException e) {
				System.out.println("XY - WE NEED TO QUEUE THIS... " + userId + ", " +"NVUserManager");
				throw e;
			} catch(Exception e) {
				LOG.error("Unable to update user "+userId, e);
				e.printStackTrace();
			}
			
			try {
				// Also reached after a logged lookup failure, so this guard stops when the user or
				// authentication was not found.
				if(auth == null || user == null) return;
				IUserService userSvc = ServicePool.getSystem(auth.getInstanceId(), IUserService.class);
				UserSignOnEvent event = LoginHelper.getLoginEvent(userId);
				// If the instance knows the user, the sign-on event is logged there and
				// permissions for that instance are expired. Otherwise the user is created through
				// userCreatedProfile with the first authentication and its password.
				if(userSvc.ifUserExistsLogEvent(user.getScreenName(), user.getUserId(), event)) {
					PermissionManager.expire(userId, auth.getInstanceId());
				} else {
					try {
						/* Creates non-existent user during a sign-on */
						userCreatedProfile(userId, auth.getPassword(), auth);
					} catch(Exception e) {
						LOG.error("Unable to create non-existent rc user user. "+user.getScreenName(), e);
					}
				}
			} catch(Exception se) {
				LOG.error("Unable to communicate to appserver to verify user : "+((user != null) ? user.getScreenName():"null user"), se);
			}
		}
	}

	@Override
	public <T extends Serializable> void onUserLoginFailed(long userId, T event) {
		// The cast sits outside the try, so an event that is not a UserSignOnEvent throws to the
		// caller. Lookup and recording failures are printed and swallowed.
		UserSignOnEvent e = (UserSignOnEvent) event; 
		try {
			List<IAuthentication> auths = AdapterFactory.getAuthProvider().getAuthenticationForUser(userId);
			IPortletUser user = AdapterFactory.getPortal().getUser(userId);
			if(user != null && auths != null && auths.size() > 0) {
				// The failed attempt is recorded only on the first authentication's instance,
				// through the system-level service.
				IAuthentication auth = auths.get(0);
				IUserService userSvc = ServicePool.getSystem(auth.getInstanceId(), IUserService.class);
				userSvc.addUserSignOnEvent(user.getScreenName(), userId, e);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
