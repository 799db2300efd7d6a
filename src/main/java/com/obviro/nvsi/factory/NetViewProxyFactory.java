package com.obviro.nvsi.factory;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes Hessian proxies for the application server's service interfaces. A service interface is
 * served at {@code http://<address>/NetViewFactory/<fully qualified interface name>}, where the
 * address is the application server's {@code host:port}; a full URL may be given instead of an
 * address. Every call carries, besides the user and password (HTTP basic authentication), the
 * caller's session and domains as {@code NV-*} request headers, read from this factory at the time
 * of the call (so a context set after the proxy was made applies to the calls that follow).
 */
public class NetViewProxyFactory extends HessianProxyFactory
{
    /**
     * The path under which the application server serves its services.
     */
    public static final String SERVICE_PATH = "/NetViewFactory/";

    /**
     * These are the names of the request headers the server reads the caller's context from. They
     * are sent only as addHeaders decides.
     */
    public static final String HEADER_SESSION = "NV-Session-Id";
    public static final String HEADER_USER_ID = "NV-User-Id";
    public static final String HEADER_USER_IP = "NV-User-IP";
    public static final String HEADER_DOMAIN = "NV-Domain-Id";
    public static final String HEADER_PRIMARY_DOMAIN = "NV-Primary-Domain-Id";
    public static final String HEADER_INSTANCE = "NV-Instance-Id";
    public static final String HEADER_CONTEXT = "NV-Context";
    public static final String HEADER_REMOTE = "NV-Remote-Address";
    public static final String HEADER_REMOTE_SECURE = "NV-Remote-Secure";

    private String remoteIP;
    private boolean remoteSecure;
    private String sessionId;
    private String userIP;
    /**
     * -1 means no user. Only values of 0 or more are sent, so a user id of 0 still goes out as a
     * header.
     */
    private long userId = -1;
    private Long primaryDomainId;
    /**
     * Unlike the other ids, this one has no unset value. It is sent on every call, as 0 when never
     * set.
     */
    private long domainId;
    /**
     * -1 leaves the instance header out. Values of 0 and above are sent.
     */
    private long instanceId = -1;
    private String context;

    public NetViewProxyFactory()
    {
        // Several service interfaces overload method names; calls are then told apart by the
        // number of arguments.
        setOverloadEnabled(true);
    }

    /**
     * The URL a service interface is served at on the application server at the address.
     */
    public static String serviceURL(String address, Class<?> api)
    {
        return "http://" + address + SERVICE_PATH + api.getName();
    }

    /**
     * Takes a full URL as it is, or builds one from an address, then makes the proxy.
     */
    @Override
    public Object create(Class<?> api, String addressOrUrl, ClassLoader loader)
        throws MalformedURLException
    {
        // A null address fails here, naming the interface, rather than later inside URL parsing.
        if (addressOrUrl == null)
            throw new MalformedURLException("No application server address for " + api.getName());
        String url = addressOrUrl.indexOf("://") > 0 ? addressOrUrl : serviceURL(addressOrUrl, api);
        return create(api, new URL(url), loader);
    }

    @Override
    public Object create(Class<?> api, URL url, ClassLoader loader)
    {
        if (api == null)
            throw new NullPointerException("api must not be null for NetViewProxyFactory.create()");
        NetViewProxy handler = new NetViewProxy(url, this, api);
        // The proxy also implements HessianRemoteObject, so callers can cast it to that type.
        return Proxy.newProxyInstance(loader, new Class<?>[] { api, HessianRemoteObject.class }, handler);
    }

    /**
     * Adds the caller's session and domains to a call.
     */
    void addHeaders(HessianConnection conn)
    {
        // Each header is left out when its value is unset, except the domain.
        if (sessionId != null)
            conn.addHeader(HEADER_SESSION, sessionId);
        if (userId >= 0)
            conn.addHeader(HEADER_USER_ID, String.valueOf(userId));
        if (userIP != null)
            conn.addHeader(HEADER_USER_IP, userIP);
        conn.addHeader(HEADER_DOMAIN, String.valueOf(domainId));
        if (primaryDomainId != null)
            conn.addHeader(HEADER_PRIMARY_DOMAIN, String.valueOf(primaryDomainId));
        if (instanceId >= 0)
            conn.addHeader(HEADER_INSTANCE, String.valueOf(instanceId));
        if (context != null)
            conn.addHeader(HEADER_CONTEXT, context);
        // The secure flag is sent only together with the remote address. Without an address
        // neither header goes out.
        if (remoteIP != null)
        {
            conn.addHeader(HEADER_REMOTE, remoteIP);
            conn.addHeader(HEADER_REMOTE_SECURE, String.valueOf(remoteSecure));
        }
    }

    /**
     * The address (host:port) of the web server the calls come from.
     */
    public String getRemoteIP()
    {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP)
    {
        this.remoteIP = remoteIP;
    }

    public boolean isRemoteSecure()
    {
        return remoteSecure;
    }

    public void setRemoteSecure(boolean remoteSecure)
    {
        this.remoteSecure = remoteSecure;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * The address of the user's browser.
     */
    public String getUserIP()
    {
        return userIP;
    }

    public void setUserIP(String userIP)
    {
        this.userIP = userIP;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public Long getPrimaryDomainId()
    {
        return primaryDomainId;
    }

    public void setPrimaryDomainId(Long primaryDomainId)
    {
        this.primaryDomainId = primaryDomainId;
    }

    /**
     * The domain the calls act in.
     */
    public long getDomainId()
    {
        return domainId;
    }

    public void setDomainId(long domainId)
    {
        this.domainId = domainId;
    }

    /**
     * The server domain (instance) whose credentials the calls use.
     */
    public long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(long instanceId)
    {
        this.instanceId = instanceId;
    }

    /**
     * The key of the web context the calls are made in, or null.
     */
    public String getContext()
    {
        return context;
    }

    public void setContext(String context)
    {
        this.context = context;
    }
}
