// Stand-in for the application server's context service (IContextService): the selection contexts portlets register and update, kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.context.WebContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The contexts by key. A call made in a context (the NV-Context header) reads the context's
 * current selection from here.
 */
public class StandInContextService implements IContextService
{
    private final Map<String, WebContext> contexts = new HashMap<String, WebContext>();
    private long nextKey = 1;

    public synchronized IWebContext registerContext(String entityType, String portletId)
    {
        WebContext context = new WebContext("ctx-" + portletId + "-" + nextKey++);
        context.setEntityType(entityType);
        context.setSenderType(entityType);
        context.setDomainId(StandInCall.domainId());
        contexts.put(context.getContextKey(), copy(context));
        return context;
    }

    /**
     * @param params not used by the stand-in
     */
    public synchronized IWebContext createContext(String entityType, String id, String portletId, Object... params)
    {
        WebContext context = (WebContext) registerContext(entityType, portletId);
        context.setId(id);
        contexts.put(context.getContextKey(), copy(context));
        return context;
    }

    /**
     * @throws IllegalArgumentException for a context that was not registered here
     */
    public synchronized void updateContext(IWebContext context)
    {
        if (context == null || !contexts.containsKey(context.getContextKey()))
            throw new IllegalArgumentException("No context " + (context != null ? context.getContextKey() : null));
        contexts.put(context.getContextKey(), copy(context));
    }

    /**
     * The context of the key as last updated, or null.
     */
    synchronized IWebContext get(String key)
    {
        WebContext context = key != null ? contexts.get(key) : null;
        return context != null ? copy(context) : null;
    }

    private static WebContext copy(IWebContext c)
    {
        WebContext w = new WebContext(c.getContextKey());
        w.setDomainId(c.getDomainId());
        w.setEntityType(c.getEntityType());
        w.setId(c.getId());
        w.setSenderType(c.getSenderType());
        return w;
    }
}
