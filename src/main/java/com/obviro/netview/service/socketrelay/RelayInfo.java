package com.obviro.netview.service.socketrelay;

import java.io.Serializable;

/**
 * Where the relay server forwards a terminal session: the listener host and port of the direct
 * access session, registered under its token (key).
 */
public class RelayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	private String key;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		// 0 until set.
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getKey() {
		// The token that the relay matches a connection against.
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
