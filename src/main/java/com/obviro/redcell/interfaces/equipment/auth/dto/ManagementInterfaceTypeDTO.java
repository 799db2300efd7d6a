package com.obviro.redcell.interfaces.equipment.auth.dto;

import java.io.Serializable;

/**
 * The defaults of a kind of management interface (a protocol type): the class of the credentials it
 * uses (an {@link com.obviro.redcell.interfaces.equipment.auth.AuthenticationType} value), its
 * communication type, and the port, retries and timeout (in seconds).
 */
public class ManagementInterfaceTypeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches AuthenticationType.value(), the fully qualified name of a credentials class.
     */
    private String authClassName;
    /**
     * Holds a CommunicationType value such as "WMI", not the constant's name.
     */
    private String communicationType;
    private int port;
    private int retries;
    /**
     * In seconds; like the port and retries, it is 0 until set.
     */
    private int timeout;

    public String getAuthClassName() {
        return authClassName;
    }

    public void setAuthClassName(String authClassName) {
        this.authClassName = authClassName;
    }

    public String getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(String communicationType) {
        this.communicationType = communicationType;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
