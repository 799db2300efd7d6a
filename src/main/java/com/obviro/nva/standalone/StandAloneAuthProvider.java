// Stand-alone stand-in for the portal host: server domains and credentials kept in memory.
package com.obviro.nva.standalone;

import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.auth.UserAuthentication;
import com.obviro.nva.portlet.IAuthPortletUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server domains and the credentials the portal users hold for them, kept in memory. Callers get
 * copies, so nothing changes here until it is added or updated. A user holds at most one credential
 * per domain.
 */
public class StandAloneAuthProvider implements IAuthProvider {

	private final StandAlonePortal portal;
	/**
	 * Insertion order, so getSystemDomains lists domains in the order they were added.
	 */
	private final Map<Long, ServerDomain> domains = new LinkedHashMap<Long, ServerDomain>();
	/**
	 * At most one entry per (domain id, user id) pair; indexOf finds it. Every entry names a
	 * domain in the map: add and update look the domain up before storing, and removeDomain drops
	 * the domain's entries.
	 */
	private final List<IAuthentication> authentications = new ArrayList<IAuthentication>();
	/**
	 * Ids start at 1 and are never reused, even after a domain is removed.
	 */
	private long nextDomainId = 1;

	public StandAloneAuthProvider(StandAlonePortal portal) {
		this.portal = portal;
	}

	public boolean isStandAlone() {
		return true;
	}

	/**
	 * Same guest id as CurrentUser, so nobody signed in sees only credentials stored under -1.
	 */
	private long currentUserId() {
		StandAloneUser user = portal.getCurrentUser();
		return user != null ? user.getUserId() : -1;
	}

	// ---------------------------------------------------------------- credentials

	public List<IAuthentication> getAuthentication() {
		return getAuthenticationForUser(currentUserId());
	}

	public IAuthentication getAuthentication(long domainId) {
		// Works on copies of the current user's credentials. At most one matches, since a user
		// holds one credential per domain.
		for (IAuthentication auth : getAuthentication()) {
			if (auth.getInstanceId() == domainId) {
				return auth;
			}
		}
		return null;
	}

	public IAuthentication getAuthentication(Long domainId) {
		return domainId == null ? null : getAuthentication(domainId.longValue());
	}

	public synchronized List<IAuthentication> getAuthenticationForUser(long userId) {
		List<IAuthentication> result = new ArrayList<IAuthentication>();
		for (IAuthentication auth : authentications) {
			if (auth.getUserId() == userId) {
				result.add(copy(auth));
			}
		}
		return result;
	}

	public boolean hasAuthentication() {
		return hasAuthentication(currentUserId());
	}

	public boolean hasAuthentication(long userId) {
		return !getAuthenticationForUser(userId).isEmpty();
	}

	public boolean isMultiDomain() {
		return isMultiDomain(currentUserId());
	}

	public boolean isMultiDomain(long userId) {
		// More than one credential means the user has accounts in several domains.
		return getAuthenticationForUser(userId).size() > 1;
	}

	/**
	 * Stores the credentials; a missing server address or name is taken from the domain. Credentials
	 * the user already holds for the domain are replaced (NVUserManager.userCreatedProfile adds the
	 * stored credentials again, with the password it set, when the server lacked the user).
	 *
	 * @throws DomainException when the domain is unknown
	 */
	public synchronized void add(IAuthentication auth) throws DomainException {
		// The domain is looked up first, so an unknown domain throws before anything is stored.
		// Copying before completing keeps the caller's object unchanged.
		IAuthentication stored = complete(copy(auth), domain(auth.getInstanceId()));
		int idx = indexOf(auth);
		if (idx > -1) {
			authentications.set(idx, stored);
		} else {
			authentications.add(stored);
		}
	}

	/**
	 * @throws DomainException when no such credentials are stored
	 */
	public synchronized void update(IAuthentication auth) throws DomainException {
		// The credential is looked up before the domain, so a missing credential reports that even
		// when the domain is gone too.
		int idx = indexOf(auth);
		if (idx < 0) {
			throw new DomainException("No credentials for domain " + auth.getInstanceId() + " and user " + auth.getUserId());
		}
		authentications.set(idx, complete(copy(auth), domain(auth.getInstanceId())));
	}

	/**
	 * @throws DomainException when no such credentials are stored
	 */
	public synchronized void remove(IAuthentication auth) throws DomainException {
		int idx = indexOf(auth);
		if (idx < 0) {
			throw new DomainException("No credentials for domain " + auth.getInstanceId() + " and user " + auth.getUserId());
		}
		authentications.remove(idx);
	}

	public synchronized List<IAuthPortletUser> getUsersForDomain(long domainId) {
		List<IAuthPortletUser> users = new ArrayList<IAuthPortletUser>();
		for (IAuthentication auth : authentications) {
			// A credential whose user the portal does not know is skipped.
			StandAloneUser user = (StandAloneUser) portal.getUser(auth.getUserId());
			if (auth.getInstanceId() == domainId && user != null) {
				users.add(user.withRedcellLogin(auth.getUser()));
			}
		}
		return users;
	}

	private int indexOf(IAuthentication auth) {
		for (int i = 0; i < authentications.size(); i++) {
			IAuthentication stored = authentications.get(i);
			if (stored.getInstanceId() == auth.getInstanceId() && stored.getUserId() == auth.getUserId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only empty fields are filled, so a server or name the caller gave is kept.
	 */
	private static IAuthentication complete(IAuthentication auth, ServerDomain domain) {
		if (auth.getDefaultServer() == null) {
			auth.setDefaultServer(domain.getDefaultAddress());
		}
		if (auth.getName() == null) {
			auth.setName(domain.getDomainName());
		}
		return auth;
	}

	private static IAuthentication copy(IAuthentication auth) {
		return UserAuthentication.create(auth.getInstanceId(), auth.getUserId(), auth.getUser(), auth.getPassword(),
				auth.getDefaultServer(), auth.getName());
	}

	// ---------------------------------------------------------------- domains

	public synchronized List<ServerDomain> getSystemDomains() {
		List<ServerDomain> result = new ArrayList<ServerDomain>();
		for (ServerDomain domain : domains.values()) {
			// Copies, with the user count worked out now from the stored credentials. Changing a
			// returned domain changes nothing here.
			result.add(withUserCount(domain.copy()));
		}
		return result;
	}

	/**
	 * @throws DomainException when there is no such domain
	 */
	public synchronized ServerDomain getDomain(long domainId) throws DomainException {
		return withUserCount(domain(domainId).copy());
	}

	/**
	 * @throws DomainException when the id is null or there is no such domain
	 */
	public ServerDomain getDomain(Long domainId) throws DomainException {
		if (domainId == null) {
			throw new DomainException("No domain id given");
		}
		return getDomain(domainId.longValue());
	}

	/**
	 * @throws DomainException when the domain has no name or the name is taken
	 */
	public synchronized long addDomain(ServerDomain domain) throws DomainException {
		checkName(domain);
		ServerDomain stored = domain.copy();
		// The id on the caller's domain is ignored, and the caller's object keeps whatever id it
		// had.
		stored.setDomainId(nextDomainId++);
		domains.put(stored.getDomainId(), stored);
		return stored.getDomainId();
	}

	/**
	 * Stores the domain's name and servers; credentials that named the old first server move to the
	 * new one.
	 *
	 * @throws DomainException when there is no such domain, or the name is missing or taken
	 */
	public synchronized void updateDomain(ServerDomain domain) throws DomainException {
		// The old values are read before the put replaces them, because the credential loop
		// compares against them.
		ServerDomain old = domain(domain.getDomainId());
		checkName(domain);
		ServerDomain stored = domain.copy();
		domains.put(stored.getDomainId(), stored);
		// Stored credentials are changed in place. Only fields that were empty or still held the
		// old default server or name follow the domain, so values set per user stay. For example,
		// old name "Lab" renamed "Test": a credential named "Lab" becomes "Test", and one named
		// "Mine" stays "Mine".
		for (IAuthentication auth : authentications) {
			if (auth.getInstanceId() == stored.getDomainId()) {
				if (auth.getDefaultServer() == null || auth.getDefaultServer().equals(old.getDefaultAddress())) {
					auth.setDefaultServer(stored.getDefaultAddress());
				}
				if (auth.getName() == null || auth.getName().equals(old.getDomainName())) {
					auth.setName(stored.getDomainName());
				}
			}
		}
	}

	/**
	 * @throws DomainException when there is no such domain
	 */
	public synchronized void removeDomain(ServerDomain domain) throws DomainException {
		domain(domain.getDomainId());
		domains.remove(domain.getDomainId());
		// Walks backwards so removing an entry does not shift the entries still to be checked.
		for (int i = authentications.size() - 1; i >= 0; i--) {
			if (authentications.get(i).getInstanceId() == domain.getDomainId()) {
				authentications.remove(i);
			}
		}
	}

	private ServerDomain domain(long domainId) throws DomainException {
		ServerDomain domain = domains.get(domainId);
		if (domain == null) {
			throw new DomainException("No domain with id " + domainId);
		}
		return domain;
	}

	private void checkName(ServerDomain domain) throws DomainException {
		// Blank means empty after trimming, but the stored name keeps its spaces.
		if (domain.getDomainName() == null || domain.getDomainName().trim().length() == 0) {
			throw new DomainException("A domain needs a name");
		}
		for (ServerDomain other : domains.values()) {
			// Case-insensitive, and the domain's own id is skipped so an update may keep its name.
			// "LAB" clashes with an existing "lab".
			if (other.getDomainId() != domain.getDomainId() && other.getDomainName().equalsIgnoreCase(domain.getDomainName())) {
				throw new DomainException("A domain named " + domain.getDomainName() + " already exists");
			}
		}
	}

	private ServerDomain withUserCount(ServerDomain domain) {
		int count = 0;
		for (IAuthentication auth : authentications) {
			if (auth.getInstanceId() == domain.getDomainId()) {
				count++;
			}
		}
		domain.setUsersAssigned(count);
		return domain;
	}

}
