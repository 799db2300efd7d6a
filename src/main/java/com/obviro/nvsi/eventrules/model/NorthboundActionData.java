package com.obviro.nvsi.eventrules.model;

import com.obviro.nvsi.eventrules.IEventRuleDefs.MessageType;

import java.io.Serializable;

/**
 * Where and how a northbound action forwards the event: as an SNMP v2 trap (community, generic
 * trap, original varbinds only), a REST call (credentials) or a syslog message, to an address
 * and port, optionally with the event's source address.
 */
public class NorthboundActionData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null on a new instance; name() is the stable key and getDisplayName() only the label.
     */
    private MessageType messageType;
    private String address;
    /**
     * An int that is 0 on a new instance; no range is checked here, while usable TCP and UDP ports
     * run from 1 to 65535.
     */
    private int port;
    private String community;
    private String username;
    private String password;
    /**
     * The three booleans all start false, so a new action has useGenericTrap, onlyOriginalVarBinds
     * and includeSourceAddress off until set.
     */
    private boolean useGenericTrap;
    private boolean onlyOriginalVarBinds;
    private boolean includeSourceAddress;
    /**
     * A separate string from the includeSourceAddress flag; it is null on a new instance.
     */
    private String sourceAddressToUse;

    public MessageType getMessageType()
    {
        return messageType;
    }

    public void setMessageType(MessageType messageType)
    {
        this.messageType = messageType;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getCommunity()
    {
        return community;
    }

    public void setCommunity(String community)
    {
        this.community = community;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isUseGenericTrap()
    {
        return useGenericTrap;
    }

    public void setUseGenericTrap(boolean useGenericTrap)
    {
        this.useGenericTrap = useGenericTrap;
    }

    public boolean isOnlyOriginalVarBinds()
    {
        return onlyOriginalVarBinds;
    }

    public void setOnlyOriginalVarBinds(boolean onlyOriginalVarBinds)
    {
        this.onlyOriginalVarBinds = onlyOriginalVarBinds;
    }

    public boolean isIncludeSourceAddress()
    {
        return includeSourceAddress;
    }

    public void setIncludeSourceAddress(boolean includeSourceAddress)
    {
        this.includeSourceAddress = includeSourceAddress;
    }

    public String getSourceAddressToUse()
    {
        return sourceAddressToUse;
    }

    public void setSourceAddressToUse(String sourceAddressToUse)
    {
        this.sourceAddressToUse = sourceAddressToUse;
    }
}
