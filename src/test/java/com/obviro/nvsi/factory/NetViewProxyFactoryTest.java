package com.obviro.nvsi.factory;

import static org.junit.Assert.assertEquals;

import com.caucho.hessian.server.HessianSkeleton;
import com.obviro.nvsi.core.IDomainAssignService;
import com.obviro.nvsi.transport.ReturnParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A proxy made as ServiceFactory makes it calls a Hessian endpoint served on this machine at the
 * service's path, with the caller's domain in the request headers.
 */
public class NetViewProxyFactoryTest
{
    private HttpServer server;
    private final Map<String, String> headers = new HashMap<String, String>();

    @Before
    public void startServer() throws Exception
    {
        final HessianSkeleton skeleton = new HessianSkeleton(new IDomainAssignService()
        {
            public long getCurrentDomainId(String entityType, String entityId)
            {
                return entityType.length() + entityId.length();
            }

            public ReturnParams assignDomainId(String entityType, String entityId, long domainId)
            {
                ReturnParams p = new ReturnParams();
                p.setToken(entityType + ":" + entityId + "@" + domainId);
                return p;
            }
        }, IDomainAssignService.class);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(NetViewProxyFactory.SERVICE_PATH + IDomainAssignService.class.getName(), new HttpHandler()
        {
            public void handle(HttpExchange ex)
            {
                try
                {
                    headers.put("domain", ex.getRequestHeaders().getFirst(NetViewProxyFactory.HEADER_DOMAIN));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    skeleton.invoke(ex.getRequestBody(), out);
                    ex.getResponseHeaders().set("Content-Type", "x-application/hessian");
                    ex.sendResponseHeaders(200, out.size());
                    ex.getResponseBody().write(out.toByteArray());
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
                finally
                {
                    ex.close();
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void callsTheServiceAtItsPathWithTheDomain() throws Exception
    {
        NetViewProxyFactory factory = new NetViewProxyFactory();
        factory.setUser("admin");
        factory.setPassword("secret");
        factory.setDomainId(7);
        factory.setInstanceId(1);
        factory.setConnectTimeout(5000);
        factory.setHessian2Reply(true);
        factory.setHessian2Request(true);
        IDomainAssignService service = (IDomainAssignService) factory.create(IDomainAssignService.class,
            "127.0.0.1:" + server.getAddress().getPort());

        assertEquals(10L, service.getCurrentDomainId("Port", "p-1234"));
        assertEquals("Port:p-1234@3", service.assignDomainId("Port", "p-1234", 3).getToken());
        assertEquals("7", headers.get("domain"));
    }
}
