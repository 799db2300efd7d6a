package com.obviro.nvsi.fileserver.model;

import java.io.Serializable;

/**
 * A file server: its addresses and login, whether it is enabled, the transfers it offers (FTP,
 * SFTP, TFTP or TFTP only), and whether it is the server's internal one. A file server not saved yet
 * has no oid.
 */
public class FileServerData implements Serializable
{
    /**
     * Both ends must agree on this value, or they reject each other's serialized file servers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until the file server is saved, and isNew reads only this field.
     */
    private String OID;
    private String name;
    private String description;
    private String internalIPAddress;
    private String externalIPAddress;
    private String netmask;
    private String login;
    private String password;
    /**
     * These flags are independent. This class does not tie tftOnly to tftpEnabled, nor any flag to
     * another.
     */
    private boolean enabled;
    private boolean sftpEnabled;
    private boolean tftpEnabled;
    private boolean tftOnly;
    private boolean internal;
    private boolean modified;

    public String getOID()
    {
        return OID;
    }

    public void setOID(String OID)
    {
        this.OID = OID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getInternalIPAddress()
    {
        return internalIPAddress;
    }

    public void setInternalIPAddress(String internalIPAddress)
    {
        this.internalIPAddress = internalIPAddress;
    }

    public String getExternalIPAddress()
    {
        return externalIPAddress;
    }

    public void setExternalIPAddress(String externalIPAddress)
    {
        this.externalIPAddress = externalIPAddress;
    }

    public String getNetmask()
    {
        return netmask;
    }

    public void setNetmask(String netmask)
    {
        this.netmask = netmask;
    }

    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isSftpEnabled()
    {
        return sftpEnabled;
    }

    public void setSftpEnabled(boolean sftpEnabled)
    {
        this.sftpEnabled = sftpEnabled;
    }

    public boolean isTftpEnabled()
    {
        return tftpEnabled;
    }

    public void setTftpEnabled(boolean tftpEnabled)
    {
        this.tftpEnabled = tftpEnabled;
    }

    public boolean isTftOnly()
    {
        return tftOnly;
    }

    public void setTftOnly(boolean tftOnly)
    {
        this.tftOnly = tftOnly;
    }

    public boolean isInternal()
    {
        return internal;
    }

    public void setInternal(boolean internal)
    {
        this.internal = internal;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * True exactly when OID is null. An empty string counts as saved, and setting OID back to null
     * makes a saved server read as new.
     */
    public boolean isNew()
    {
        return OID == null;
    }
}
