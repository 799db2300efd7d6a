package com.obviro.transport.messaging;

import java.io.Serializable;

/**
 * Who a message comes from: the host, user, domain, portal instance and session of the sender.
 */
public class RemoteContext implements Serializable {

    /**
     * Set only through the constructor; the no-argument constructor leaves the host and session
     * null and the ids 0.
     */
    private static final long serialVersionUID = 1L;

    private String remoteHost;
    private long remoteUserId;
    private long domainId;
    private long instanceId;
    private String sessionId;

    public RemoteContext() {
    }

    public RemoteContext(String remoteHost, long remoteUserId, long domainId, long instanceId, String sessionId) {
        this.remoteHost = remoteHost;
        this.remoteUserId = remoteUserId;
        this.domainId = domainId;
        this.instanceId = instanceId;
        this.sessionId = sessionId;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public long getRemoteUserId() {
        return remoteUserId;
    }

    public long getDomainId() {
        return domainId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
