package com.obviro.nva.auth;

import java.io.Serializable;

/**
 * The credentials a portal user holds for one server domain (instance) of the application server.
 */
public interface IAuthentication extends Serializable {

	/** Id of the server domain (instance) these credentials are for. */
	long getInstanceId();

	/**
	 * Instance id and domain id are one value under two names; setting either changes both.
	 */
	void setInstanceId(long instanceId);

	/** Same value as the instance id, under the name the editors bind to. */
	long getDomainId();

	void setDomainId(long domainId);

	/** Id of the portal user that owns these credentials. */
	long getUserId();

	/** Login name on the application server. */
	String getUser();

	/**
	 * The owner's user id has no setter, so it stays as the credentials were made.
	 */
	void setUser(String user);

	String getPassword();

	void setPassword(String password);

	/** Address (host:port) of the application server the services are called on. */
	String getDefaultServer();

	void setDefaultServer(String defaultServer);

	/** Display name of the domain. */
	String getName();

	void setName(String name);
}
