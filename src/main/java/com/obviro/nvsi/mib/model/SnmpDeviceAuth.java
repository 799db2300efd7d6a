package com.obviro.nvsi.mib.model;

import java.io.Serializable;

/**
 * The SNMP settings for reading a device: address and port, timeout (seconds) and retries, and
 * the version (0 = v1, 1 = v2c, 3 = v3) with its community or its v3 user, protocols and
 * passwords.
 */
public class SnmpDeviceAuth implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String ip;
    /**
     * 0 when built with the no-argument constructor; no default port is applied here.
     */
    private int port;
    private int timeout;
    private int retries;
    /**
     * The codes match the version numbers carried in SNMP messages, so 2 is not one of them. Only
     * the v3 constructor sets the version itself; the other takes it as given.
     */
    private int version;
    /**
     * Only one set of credentials applies: community for versions 0 and 1, the v3 fields for 3.
     * Each constructor leaves the other set null.
     */
    private String community;
    private String v3UserName;
    private String v3AuthPassword;
    /**
     * Protocol names are held as text and not checked here.
     */
    private String v3AuthProtocol;
    private String v3PrivPassword;
    private String v3PrivProtocol;

    public SnmpDeviceAuth()
    {
    }

    /**
     * Settings of SNMP v1 or v2c.
     */
    public SnmpDeviceAuth(String ip, int port, String community, int version, int timeout, int retries)
    {
        // version is stored unchecked; the v3 fields stay null.
        this.ip = ip;
        this.port = port;
        this.community = community;
        this.version = version;
        this.timeout = timeout;
        this.retries = retries;
    }

    /**
     * Settings of SNMP v3.
     */
    public SnmpDeviceAuth(String ip, int port, int timeout, int retries, String v3UserName,
            String v3AuthPassword, String v3AuthProtocol, String v3PrivPassword, String v3PrivProtocol)
    {
        this.ip = ip;
        this.port = port;
        // Fixed at 3 whatever the caller intends; community stays null.
        this.version = 3;
        this.timeout = timeout;
        this.retries = retries;
        this.v3UserName = v3UserName;
        this.v3AuthPassword = v3AuthPassword;
        this.v3AuthProtocol = v3AuthProtocol;
        this.v3PrivPassword = v3PrivPassword;
        this.v3PrivProtocol = v3PrivProtocol;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public int getRetries()
    {
        return retries;
    }

    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        // Does not clear the credentials of the former version, so both sets can be filled at
        // once.
        this.version = version;
    }

    public String getCommunity()
    {
        return community;
    }

    public void setCommunity(String community)
    {
        this.community = community;
    }

    public String getV3UserName()
    {
        return v3UserName;
    }

    public void setV3UserName(String v3UserName)
    {
        this.v3UserName = v3UserName;
    }

    public String getV3AuthPassword()
    {
        return v3AuthPassword;
    }

    public void setV3AuthPassword(String v3AuthPassword)
    {
        this.v3AuthPassword = v3AuthPassword;
    }

    public String getV3AuthProtocol()
    {
        return v3AuthProtocol;
    }

    public void setV3AuthProtocol(String v3AuthProtocol)
    {
        this.v3AuthProtocol = v3AuthProtocol;
    }

    public String getV3PrivPassword()
    {
        return v3PrivPassword;
    }

    public void setV3PrivPassword(String v3PrivPassword)
    {
        this.v3PrivPassword = v3PrivPassword;
    }

    public String getV3PrivProtocol()
    {
        return v3PrivProtocol;
    }

    public void setV3PrivProtocol(String v3PrivProtocol)
    {
        this.v3PrivProtocol = v3PrivProtocol;
    }
}
