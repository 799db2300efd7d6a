package com.obviro.nva.auth;

/**
 * Credentials of one portal user for one server domain.
 */
public class UserAuthentication implements IAuthentication {

	private static final long serialVersionUID = 1L;

	private long instanceId;
	private long userId;
	private String user;
	private String password;
	private String defaultServer;
	private String name;

	/**
	 * Sets only the domain and user pair; login, password, server and name stay null.
	 */
	public static UserAuthentication create(long instanceId, long userId) {
		UserAuthentication auth = new UserAuthentication();
		auth.instanceId = instanceId;
		auth.userId = userId;
		return auth;
	}

	public static UserAuthentication create(long instanceId, long userId, String user, String password,
			String defaultServer, String name) {
		UserAuthentication auth = create(instanceId, userId);
		auth.user = user;
		auth.password = password;
		auth.defaultServer = defaultServer;
		auth.name = name;
		return auth;
	}

	public long getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}

	public long getDomainId() {
		return instanceId;
	}

	public void setDomainId(long domainId) {
		this.instanceId = domainId;
	}

	public long getUserId() {
		return userId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDefaultServer() {
		return defaultServer;
	}

	public void setDefaultServer(String defaultServer) {
		this.defaultServer = defaultServer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Whether the server of these credentials is a cluster; the credentials name one server. */
	public boolean isClustered() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// Accepts any IAuthentication and compares only domain and user, so credentials with a
		// changed login, password or server still equal the stored ones.
		if (!(o instanceof IAuthentication)) {
			return false;
		}
		IAuthentication other = (IAuthentication) o;
		return other.getInstanceId() == instanceId && other.getUserId() == userId;
	}

	@Override
	public int hashCode() {
		// Domain 2 and user 5 give 67; a large result keeps only its low 32 bits, which still
		// agrees with equals.
		return (int) (instanceId * 31 + userId);
	}

	@Override
	public String toString() {
		// The password is not part of the text.
		return String.format("%s@%s [domain %d, user %d]", user, defaultServer, instanceId, userId);
	}
}
