// Stand-in for the application server's view of the call being served: the NV-* request headers the web tier sends with it.
package com.obviro.standin.appserver;

import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.sun.net.httpserver.Headers;

/**
 * The headers of the Hessian call the current thread serves, set by {@link AppServerStandIn}
 * around each call.
 */
final class StandInCall
{
    private static final ThreadLocal<Headers> HEADERS = new ThreadLocal<Headers>();

    private StandInCall()
    {
    }

    static void begin(Headers headers)
    {
        HEADERS.set(headers);
    }

    static void end()
    {
        HEADERS.remove();
    }

    /**
     * The headers of the call the current thread serves, or null; {@link #begin} takes them again.
     */
    static Headers headers()
    {
        return HEADERS.get();
    }

    static String header(String name)
    {
        Headers headers = HEADERS.get();
        return headers != null ? headers.getFirst(name) : null;
    }

    /**
     * The domain the call acts in; 0 when it names none.
     */
    static long domainId()
    {
        return number(NetViewProxyFactory.HEADER_DOMAIN, 0);
    }

    /**
     * The portal user the call is made for; -1 when it names none.
     */
    static long userId()
    {
        return number(NetViewProxyFactory.HEADER_USER_ID, -1);
    }

    /**
     * The number the header of the call holds; none when it holds no number.
     */
    static long number(String name, long none)
    {
        String value = header(name);
        try
        {
            return value != null ? Long.parseLong(value.trim()) : none;
        }
        catch (NumberFormatException e)
        {
            return none;
        }
    }

    /**
     * The key of the web context the call is made in, or null.
     */
    static String contextKey()
    {
        return header(NetViewProxyFactory.HEADER_CONTEXT);
    }
}
