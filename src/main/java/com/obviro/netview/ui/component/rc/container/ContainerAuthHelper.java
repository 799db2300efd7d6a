package com.obviro.netview.ui.component.rc.container;

import com.obviro.common.binder.Factory;
import com.obviro.core.security.PermittedAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvsi.container.ContainerAuthDTO;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.inventory.usermgmt.RCUser;
import com.obviro.transport.beans.BeanSummary;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Holds per-container auth results for the portal. Owner-list answers are cached by container id
 * then owner id, and action bitmasks by container id then user id, until clearAuthCaches empties
 * both.
 */
class ContainerAuthHelper {
	static Log LOG = Logger.getLogger(ContainerAuthHelper.class);
	private static ContainerAuthHelper instance;
	private Map<String, String> userGroupOidsToName = Maps.newHashMap();
	private Map<Integer, Map<String, Integer>> containerPermsCache;

	private Map<Integer, Map<String, Boolean>> ownerAuthsCache;

	static final String ROLE_OID_ID = "OWRole";

	static final String USER_OID_ID = "OWUser";

	/**
	 * Lazily creates the shared instance. There is no locking here, so two first callers on
	 * different threads can each build one.
	 */
	static ContainerAuthHelper getInstance() {
		if (instance == null) {
			instance = new ContainerAuthHelper();
		}
		return instance;
	}

	private ContainerAuthHelper() {
		// Role oids are mapped to display names once, at construction, with no limit (-1). A role
		// outside that result has no name, so it matches a user's groups only if the group list
		// itself contains null.
		final Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).getAllSummaries("RC-Role", -1);
		for (final BeanSummary summary : results.values()) {
			// the "name" is the role name (as displayed in this portal)
			userGroupOidsToName.put(summary.getOid(), summary.getName());
		}
		containerPermsCache = Maps.newHashMap();
		ownerAuthsCache = Maps.newHashMap();
	}

	/**
	 * Checks whether this owner is in the list of owner or authorized users
	 * for this container. The owner is checked in the following
	 * order:
	 * <ul>
	 * <li>User oid</li>
	 * <li>Assigned Role Name</li>
	 * </ul>
	 *
	 * @param containerData
	 *            container to check
	 * @param ownerId
	 *            user name (Portal or LDAP id)
	 * @param ownerOid
	 *            oid of the owner
	 *
	 * @return true if the owner authorized
	 */
	boolean isOwnerInAuthList(final ContainerDTO containerData, final String ownerId, final String ownerOid) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("entering isOwnerInAuthList : " + ownerId + "[" + containerData.getName() + "]");
		}
		// The lookup and the caching of its result both run under the cache lock. Two callers
		// asking about one container therefore see a single map for it.
		synchronized (ownerAuthsCache) {
			final Integer containerId = containerData.getId();
			Map<String, Boolean> ownerAuths = null;
			// return cached results if found
			if (containerId != null) {
				if (ownerAuthsCache.containsKey(containerId)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Found container owner cache: " + ownerAuthsCache.get(containerId));
					}
					ownerAuths = ownerAuthsCache.get(containerId);
					if (ownerAuths != null) {
						if (ownerAuths.containsKey(ownerId)) {
							return ownerAuths.get(ownerId);
						}
					}
				} else {
					// A container seen for the first time gets an empty per-owner map right away,
					// so the result below can be stored. A container with a null id is never
					// cached.
					ownerAuths = Maps.newHashMap();
					ownerAuthsCache.put(containerId, ownerAuths);
				}
				if (ownerAuths == null) {
					ownerAuths = ownerAuthsCache.get(containerId);
				}
			}
			final Map<String, ContainerAuthDTO> containerAuths = containerData.getAuths();
			if (containerAuths != null && !containerAuths.isEmpty()) {
				// see if the container Auth matches a user auth entry
				for (final ContainerAuthDTO auth : containerAuths.values()) {
					final String userGroupOid = auth.getUserOrRoleOID();
					// User entries match only on the exact owner oid and only when the oid carries
					// the user marker. Role entries are checked afterwards, which may call the
					// user service.
					if (userGroupOid.contains(USER_OID_ID) && ownerOid.equals(userGroupOid)) {
						LOG.debug("User is found in Authorized list!");
						if (ownerAuths != null) {
							ownerAuths.put(ownerId, true);
						}
						return true;
					}
				}
				if (isUserInAuthorizedRolesList(ownerId, containerAuths)) {
					if (ownerAuths != null) {
						ownerAuths.put(ownerId, true);
					}
					return true;
				}
			}
			// Negative answers are cached too. A user granted access later stays refused until
			// clearAuthCaches runs.
			if (ownerAuths != null) {
				ownerAuths.put(ownerId, false);
			}
		}
		LOG.debug("owner is not in Authorized list.");
		return false;
	}

	private boolean isUserInAuthorizedRolesList(final String userId, final Map<String, ContainerAuthDTO> containerAuths) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("entering isUserInAuthorizedRolesList() : " + userId);
		}
		final List<String> userGroups = ServiceFactory.get(IUserService.class).getAssignedGroups(userId);
		if (CollectionUtils.isNotEmpty(userGroups)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Owner belongs to " + userGroups);
			}
			// see if current user is having proper role assigned so
			// that user can act as authorized user for the container
			for (final ContainerAuthDTO auth : containerAuths.values()) {
				final String userGroupOid = auth.getUserOrRoleOID();
				if (userGroupOid.contains(ROLE_OID_ID)) {
					final String rcName = userGroupOidsToName.get(userGroupOid);
					// The all-groups role oid grants access to anyone, but only when the user has
					// at least one assigned group.
					if (userGroups.contains(rcName) || userGroupOid.equals("com.obviro.oware.core.usermanagement.OWRole::AllGroup")) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("User belongs to Role found in Authorized list: " + rcName);
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Admins and the container owner always pass. Otherwise the matching auth entry's bitmask is
	 * ANDed with the action mask. Example: permitted 0b0110 with mask 0b0100 gives true. Any
	 * exception is printed and yields false.
	 */
	boolean isActionAuthorized(final ContainerDTO containerData, final PermittedAction permToCheck) {
		boolean enabled = false;
		try {
			final IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
			LOG.debug(String.format("entering isActionAuthorized()  Container = [%s] User = [%s] Action = [%s]", containerData.getName(), currentUser.getScreenName(),
					permToCheck));
			if (currentUser.isAdmin()) {
				LOG.debug("Yes, current user has admin role!");
				return true;
			}
			final RCUser rcUser = ServiceFactory.get(IUserService.class).findUser(currentUser.getUserId(), currentUser.getScreenName());
			// current user is owner?
			if (rcUser.getOid().equals(containerData.getOwnerOID())) {
				LOG.debug("Yes, current user is container owner!");
				return true;
			}
			LOG.debug("Current user does not have admin role nor is the container owner.");
			synchronized (containerPermsCache) {
				// check if we have permissions in the cache!
				if (LOG.isDebugEnabled()) {
					LOG.debug(containerPermsCache);
				}
				int permittedActions = 0;
				// The result is cached only when an auth entry is found. A user with no entry is
				// looked up again on every call.
				if (containerPermsCache.containsKey(containerData.getId())) {
					final Map<String, Integer> userPermsMap = containerPermsCache.get(containerData.getId());
					if (userPermsMap.containsKey(rcUser.getUserId())) {
						permittedActions = userPermsMap.get(rcUser.getUserId());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Permission info was found in cache!");
						}
					} else {
						// not available in cache, get the perms
						final ContainerAuthDTO userAuth = getContainerAuth(containerData, rcUser.getUserId(), rcUser.getOid());
						if (userAuth != null) {
							permittedActions = userAuth.getPermittedActions();
							userPermsMap.put(rcUser.getUserId(), permittedActions);
						}
					}
				} else {
					// not available in cache, get the perms
					final Map<String, Integer> userPermsMap = Maps.newHashMap();
					final ContainerAuthDTO userAuth = getContainerAuth(containerData, rcUser.getUserId(), rcUser.getOid());
					if (userAuth != null) {
						permittedActions = userAuth.getPermittedActions();
						userPermsMap.put(rcUser.getUserId(), permittedActions);
						containerPermsCache.put(containerData.getId(), userPermsMap);
					}
				}
				// When no entry is found, permittedActions stays 0, so every action is refused.
				enabled = (permittedActions & permToCheck.mask()) != 0;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Authorized = " + enabled);
		}
		return enabled;
	}

	private ContainerAuthDTO getContainerAuth(final ContainerDTO containerData, final String userId, final String userOid) {
		if (containerData != null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("entering getContainerAuth() : " + containerData.getName());
			}
			final Map<String, ContainerAuthDTO> containerAuths = containerData.getAuths();
			// This calls isEmpty without a null check, unlike isOwnerInAuthList. A direct user
			// entry wins over any role entry.
			if (!containerAuths.isEmpty()) {
				// see if the container Auth matches a user auth type
				for (final ContainerAuthDTO auth : containerAuths.values()) {
					final String userGroupOid = auth.getUserOrRoleOID();
					if (userGroupOid.contains(USER_OID_ID) && userGroupOid.equals(userOid)) {
						return auth;
					}
				}
			}
			final List<String> userGroups = ServiceFactory.get(IUserService.class).getAssignedGroups(userId);
			if (CollectionUtils.isNotEmpty(userGroups)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(userGroups);
				}
				// see if current user is having proper role assigned so
				// that user can act as authorized user for the container
				for (final ContainerAuthDTO auth : containerAuths.values()) {
					final String userGroupOid = auth.getUserOrRoleOID();
					if (userGroupOid.contains(ROLE_OID_ID)) {
						// the all-groups role matches every user
						if (userGroupOid.equals("com.obviro.oware.core.usermanagement.OWRole::AllGroup")) {
							return auth;
						}
						// is that group name in the list of assigned
						// group for the user?
						final String rcName = userGroupOidsToName.get(userGroupOid);
						if (userGroups.contains(rcName)) {
							return auth;
						}
					}
				}
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Could not find Container Auth Entry for user!!: " + userId);
		}
		return null;
	}

	void clearAuthCaches() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("entering clearAuthCaches()");
		}
		// Each map is cleared under the same lock that its readers hold.
		synchronized (ownerAuthsCache) {
			ownerAuthsCache.clear();
		}
		synchronized (containerPermsCache) {
			containerPermsCache.clear();
		}
	}

	/**
	 * Returns the portal user name for the container's owner. If the owner has no portal mapping,
	 * it returns the summary name with "NON_PORTAL_ID" appended. If the owner oid has no summary,
	 * it returns null.
	 */
	static String getOwnerId(final IContainerEditController controller, final ContainerDTO containerData) {
		LOG.debug("entering getOwnerId()");
		String containerOwner = null;
		final Map<String, String> redcellToPortalUser = controller.getRedcellToPortalUsersMap();
		final List<String> oids = Lists.newArrayList();
		final String ownerOid = containerData.getOwnerOID();
		oids.add(ownerOid);
		final Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).getSummaries(oids);
		if (results.containsKey(ownerOid)) {
			final String portalUserName = redcellToPortalUser.get(results.get(ownerOid).getName());
			if (portalUserName == null) {
				containerOwner = results.get(ownerOid).getName() + "NON_PORTAL_ID";
			} else {
				containerOwner = portalUserName;
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(containerOwner);
		}
		return containerOwner;
	}
}
