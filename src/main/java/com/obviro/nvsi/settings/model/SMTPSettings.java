package com.obviro.nvsi.settings.model;

import java.io.Serializable;

/**
 * How the server sends mail: the SMTP server, its security and login, the sender address and
 * subject, and the time limits (in milliseconds; 0 for none) and sending rate.
 */
public class SMTPSettings implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String host;
    /**
     * 25 is the standard SMTP port.
     */
    public int port = 25;
    /**
     * Two separate flags, both false until set.
     */
    public boolean ssl;
    public boolean tls;
    public boolean authEnabled;
    public String username;
    public String password;
    public String returnAddress;
    public String defaultSubject;
    public int connectTimeout;
    public int sendTimeout;
    public int maxSendPerMin;
}
