package com.obviro.nva.auth;

import com.obviro.nva.portlet.IAuthPortletUser;

import java.util.List;

/**
 * Keeps the server domains and the credentials the portal users hold for them. Methods without a
 * user id answer for the user currently signed in.
 */
public interface IAuthProvider {

	/** True when the portal runs as a single stand-alone installation. */
	boolean isStandAlone();

	/** The current user's credentials, one per domain. */
	List<IAuthentication> getAuthentication();

	/** The current user's credentials for the domain, or null. */
	IAuthentication getAuthentication(long domainId);

	/** Same as {@link #getAuthentication(long)}; null for a null id. */
	IAuthentication getAuthentication(Long domainId);

	/**
	 * For the given portal user instead of the current one; the same holds for the other methods
	 * taking a user id.
	 */
	List<IAuthentication> getAuthenticationForUser(long userId);

	boolean hasAuthentication();

	boolean hasAuthentication(long userId);

	/** True when the current user holds credentials for more than one domain. */
	boolean isMultiDomain();

	boolean isMultiDomain(long userId);

	/**
	 * Throws DomainException when the credentials cannot be added, changed or removed.
	 */
	void add(IAuthentication auth) throws DomainException;

	void update(IAuthentication auth) throws DomainException;

	void remove(IAuthentication auth) throws DomainException;

	/** The users holding credentials for the domain, each with its login on that domain. */
	List<IAuthPortletUser> getUsersForDomain(long domainId);

	/** A fresh list of copies of every domain, which callers may change freely. */
	List<ServerDomain> getSystemDomains();

	ServerDomain getDomain(long domainId) throws DomainException;

	/** Same as {@link #getDomain(long)}; a null id is no domain. */
	ServerDomain getDomain(Long domainId) throws DomainException;

	/** Stores a new domain and returns the id given to it. */
	long addDomain(ServerDomain domain) throws DomainException;

	/**
	 * Domains are equal by id alone, so the domain passed in has to carry the id of the stored
	 * one.
	 */
	void updateDomain(ServerDomain domain) throws DomainException;

	/** Removes the domain and every credential held for it. */
	void removeDomain(ServerDomain domain) throws DomainException;
}
