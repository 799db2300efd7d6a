package com.obviro.nvsi.license;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One licence as the server read it from a licence file. A licence is only valid when the server
 * found its key valid.
 */
public class License implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String edition;
    private String version;
    private String key;
    private String text;
    private String ip;
    private String user;
    private Date activation;
    private Date expirationDate;
    /**
     * Starts true, so a licence counts as expiring until setExpires(false) is called.
     */
    private boolean expires = true;
    /**
     * False until the server marks the key valid.
     */
    private boolean validKey;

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

    public String getEdition()
    {
        return edition;
    }

    public void setEdition(String edition)
    {
        this.edition = edition;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * The licence's text as shown to the user.
     */
    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public Date getActivation()
    {
        return activation;
    }

    public void setActivation(Date activation)
    {
        this.activation = activation;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    /**
     * Boxed for callers that want an object; Boolean.valueOf never returns null here, since it
     * wraps the primitive.
     */
    public Boolean getExpires()
    {
        return Boolean.valueOf(expires);
    }

    public void setExpires(boolean expires)
    {
        this.expires = expires;
    }

    /**
     * The expiration date as text; empty for a licence that does not expire or has no date.
     */
    public String getExpirationString()
    {
        // Both checks are needed: a non-expiring licence may still carry a date, and an expiring
        // one may have none. The null check keeps a missing date from reaching the formatter.
        if (!expires || expirationDate == null)
            return "";
        // A new DateFormat is made on each call because DateFormat instances are not thread-safe.
        // The MEDIUM style follows the JVM's default locale, so the text differs between servers
        // with different locales.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(expirationDate);
    }

    public boolean isValidKey()
    {
        return validKey;
    }

    public void setValidKey(boolean validKey)
    {
        this.validKey = validKey;
    }
}
