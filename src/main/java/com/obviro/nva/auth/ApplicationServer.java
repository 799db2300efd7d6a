package com.obviro.nva.auth;

import java.io.Serializable;

/**
 * One application server of a server domain, addressed as host or host:port. Two servers are the
 * same when their hosts are the same, so a host typed without a port finds the stored host:port.
 */
public class ApplicationServer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ipAddress;

	public ApplicationServer(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Changing the address can change the host and with it the hash; change it only while the
	 * server sits in no hashed set.
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/** Row key for the server tables: the address itself. */
	public String getServerId() {
		return ipAddress;
	}

	public String getHost() {
		if (ipAddress == null) {
			return null;
		}
		// lastIndexOf cuts at the last colon: "srv1:8080" gives "srv1", and "srv1" without a colon
		// is kept whole.
		int idx = ipAddress.lastIndexOf(':');
		return idx > -1 ? ipAddress.substring(0, idx) : ipAddress;
	}

	@Override
	public boolean equals(Object o) {
		// Compares hosts only, so "srv1:8080" equals "srv1:9090" and "srv1"; hashCode uses the
		// host too, keeping the two consistent.
		if (!(o instanceof ApplicationServer)) {
			return false;
		}
		String host = getHost();
		String otherHost = ((ApplicationServer) o).getHost();
		return host == null ? otherHost == null : host.equals(otherHost);
	}

	@Override
	public int hashCode() {
		String host = getHost();
		return host == null ? 0 : host.hashCode();
	}

	@Override
	public String toString() {
		return ipAddress;
	}
}
