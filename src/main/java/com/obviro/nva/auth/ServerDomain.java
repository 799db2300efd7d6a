package com.obviro.nva.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A server domain: a named group of application servers that share one set of credentials. Domains
 * are equal when their ids are equal.
 */
public class ServerDomain implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks a domain not yet stored; as equality reads only the id, all unstored domains equal
	 * each other.
	 */
	private long domainId = -1;
	private String domainName;
	/**
	 * setServers may set null; addServer, getServerCount and copy all allow for that.
	 */
	private List<ApplicationServer> servers = new ArrayList<ApplicationServer>();
	private int usersAssigned;

	public ServerDomain(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * A domain that stands for the given id, for lookups in lists of domains.
	 */
	public static ServerDomain get(long domainId) {
		// Only the id is set, which is all equals and hashCode read; the name stays null and no
		// servers are added.
		ServerDomain domain = new ServerDomain(null);
		domain.domainId = domainId;
		return domain;
	}

	public long getDomainId() {
		return domainId;
	}

	public void setDomainId(long domainId) {
		this.domainId = domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public List<ApplicationServer> getServers() {
		return servers;
	}

	public void setServers(List<ApplicationServer> servers) {
		this.servers = servers;
	}

	public void addServer(ApplicationServer server) {
		if (servers == null) {
			servers = new ArrayList<ApplicationServer>();
		}
		servers.add(server);
	}

	public int getServerCount() {
		return servers == null ? 0 : servers.size();
	}

	/**
	 * @return the address of the first server, or null when the domain has none.
	 */
	public String getDefaultAddress() {
		// The first server is the default, so reordering the list changes the default address.
		return getServerCount() > 0 ? servers.get(0).getIpAddress() : null;
	}

	/** Number of users that hold credentials for this domain. */
	public int getUsersAssigned() {
		return usersAssigned;
	}

	public void setUsersAssigned(int usersAssigned) {
		this.usersAssigned = usersAssigned;
	}

	/**
	 * A copy with its own server list, so changes to the copy stay out of the original.
	 */
	public ServerDomain copy() {
		ServerDomain copy = new ServerDomain(domainName);
		copy.domainId = domainId;
		copy.usersAssigned = usersAssigned;
		if (servers != null) {
			for (ApplicationServer server : servers) {
				// New server objects, so changing a copied server's address leaves the original's
				// alone.
				copy.addServer(new ApplicationServer(server.getIpAddress()));
			}
		}
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServerDomain && ((ServerDomain) o).domainId == domainId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the way Long.hashCode does; -1 gives 0.
		return (int) (domainId ^ (domainId >>> 32));
	}

	@Override
	public String toString() {
		return domainName + " [" + domainId + "]";
	}
}
