package com.obviro.nvsi.factory;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianProxy;

import java.net.URL;

/**
 * The invocation handler of a proxy made by {@link NetViewProxyFactory}: a Hessian call that also
 * carries the factory's session and domain headers.
 */
public class NetViewProxy extends HessianProxy
{
    private static final long serialVersionUID = 1L;

    protected NetViewProxy(URL url, NetViewProxyFactory factory, Class<?> api)
    {
        super(url, factory, api);
    }

    public NetViewProxyFactory getFactory()
    {
        // The cast holds because the only constructor takes a NetViewProxyFactory.
        return (NetViewProxyFactory) _factory;
    }

    @Override
    protected void addRequestHeaders(HessianConnection conn)
    {
        // Hessian's own headers go first; the factory then adds its session and domain headers to
        // the same connection.
        super.addRequestHeaders(conn);
        getFactory().addHeaders(conn);
    }
}
