package com.obviro.nvsi.directaccess.model;

import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;

/**
 * A terminal session to a device through the server: where its relay listens and the token of the
 * session; or, when no session could be made yet, the authentications the device could use.
 */
public class DirectAccessParams extends SimpleModelParams<AuthenticationDTO>
{
    private static final long serialVersionUID = 1L;

    /**
     * Set when a session was made: connect to the host and port and present the token. Otherwise
     * the inherited model list holds the authentications to choose from.
     */
    private String listenerHost;
    /**
     * A primitive, so 0 when no session was made.
     */
    private int listenerPort;
    private String token;

    public String getListenerHost()
    {
        return listenerHost;
    }

    public void setListenerHost(String listenerHost)
    {
        this.listenerHost = listenerHost;
    }

    public int getListenerPort()
    {
        return listenerPort;
    }

    public void setListenerPort(int listenerPort)
    {
        this.listenerPort = listenerPort;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
}
