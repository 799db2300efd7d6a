package com.obviro.netview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caucho.hessian.server.HessianSkeleton;
import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvsi.core.IDomainAssignService;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.transport.ReturnParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ServiceFactory, once the server monitor finds the application server healthy, makes a proxy with the stand-alone
 * admin's credentials for the admin's domain, and its calls reach the service at its path on that server (here a
 * Hessian endpoint on this machine) with the user and domain, and bring back answers computed from their input.
 */
public class ServiceFactoryTest {

    private HttpServer server;
    private IAuthProvider provider;
    private ServerDomain domain;
    private String address;
    private final Map<String, String> headers = new HashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        // The answers are computed from the arguments, so a right answer proves they arrived.
        // "Port" (4) plus "p-1234" (6) gives 10, and the token is "Port:p-1234@3".
        final HessianSkeleton skeleton = new HessianSkeleton(new IDomainAssignService() {
            public long getCurrentDomainId(String entityType, String entityId) {
                return entityType.length() + entityId.length();
            }

            public ReturnParams assignDomainId(String entityType, String entityId, long domainId) {
                ReturnParams p = new ReturnParams();
                p.setToken(entityType + ":" + entityId + "@" + domainId);
                return p;
            }
        }, IDomainAssignService.class);

        // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The health path answers 200 with no body. The test below waits until the monitor reports
        // running.
        server.createContext(NetViewProxyFactory.SERVICE_PATH + "Health", new HttpHandler() {
            public void handle(HttpExchange ex) {
                reply(ex, new ByteArrayOutputStream());
            }
        });
        server.createContext(NetViewProxyFactory.SERVICE_PATH + IDomainAssignService.class.getName(), new HttpHandler() {
            public void handle(HttpExchange ex) {
                String basic = ex.getRequestHeaders().getFirst("Authorization");
                // Basic credentials are base64 of "user:password". Only the part before the first
                // colon is kept.
                headers.put("user", new String(Base64.decodeBase64(basic.substring("Basic ".length()))).split(":")[0]);
                // The domain id the proxy sent, checked against the domain at the end.
                headers.put("instance", ex.getRequestHeaders().getFirst(NetViewProxyFactory.HEADER_INSTANCE));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    skeleton.invoke(ex.getRequestBody(), out);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                reply(ex, out);
            }
        });
        server.start();

        // The stand-alone domain moves to this server, as the settings would point it there.
        provider = AdapterFactory.getAuthProvider();
        new StandAloneLoader().run(ActionRunnerType.STARTUP);
        domain = provider.getSystemDomains().get(0);
        // The copy is moved to this server, and the field keeps the original domain for stopServer
        // to put back.
        ServerDomain here = domain.copy();
        here.getServers().clear();
        address = "127.0.0.1:" + server.getAddress().getPort();
        here.addServer(new ApplicationServer(address));
        provider.updateDomain(here);
    }

    private static void reply(HttpExchange ex, ByteArrayOutputStream out) {
        try {
            ex.getResponseHeaders().set("Content-Type", "x-application/hessian");
            // For sendResponseHeaders, -1 means no body and 0 would mean chunked, so an empty
            // reply must send -1.
            ex.sendResponseHeaders(200, out.size() == 0 ? -1 : out.size());
            ex.getResponseBody().write(out.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closing in finally ends the exchange even if writing fails.
            ex.close();
        }
    }

    @After
    public void stopServer() throws Exception {
        // The monitor stops before the domain is restored and the server shut down.
        ServerMonitor.stop();
        provider.updateDomain(domain);
        server.stop(0);
    }

    @Test
    public void callsTheServiceWithTheAdminsCredentials() throws Exception {
        ServerMonitor.startMonitoring(address);
        // Waits at most 100 × 50 ms, about 5 seconds, then requires the monitor to be running.
        for (int i = 0; i < 100 && !ServerMonitor.isRunning(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ServerMonitor.isRunning());

        IPortletUser admin = AdapterFactory.getPortal().getUserByUserName("admin");
        IAuthentication auth = provider.getAuthenticationForUser(admin.getUserId()).get(0);
        IDomainAssignService service = ServiceFactory.get(IDomainAssignService.class, auth);

        assertEquals(10L, service.getCurrentDomainId("Port", "p-1234"));
        assertEquals("Port:p-1234@3", service.assignDomainId("Port", "p-1234", 3).getToken());
        assertEquals("admin", headers.get("user"));
        // The instance header carries the domain id as a decimal string.
        assertEquals(String.valueOf(domain.getDomainId()), headers.get("instance"));
    }
}
