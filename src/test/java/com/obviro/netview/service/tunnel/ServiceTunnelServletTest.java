package com.obviro.netview.service.tunnel;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.ActionRunnerType;
import com.sun.faces.context.ExternalContextImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A page for a browser that cannot reach the application server gets /stun/<domain>/ URLs
 * (remoteURL), and the tunnel passes what comes in under them on to that domain's server and its
 * answer back; a request for a domain it does not know is answered 502 Bad Gateway.
 */
public class ServiceTunnelServletTest {

    private HttpServer server;
    private IAuthProvider provider;
    private ServerDomain domain;
    private FacesContext faces;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; it is read back through getAddress() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/NetViewFactory/Resource", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    // The answer echoes method, query and body, so one assertion can check that
                    // all three were forwarded.
                    byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
                            + IOUtils.toString(ex.getRequestBody(), "UTF-8")).getBytes("UTF-8");
                    ex.getResponseHeaders().set("X-Served-By", "app-server");
                    // Status 201 and the X-Served-By header can only come from this server, so
                    // seeing them proves its answer was passed back.
                    ex.sendResponseHeaders(201, answer.length);
                    ex.getResponseBody().write(answer);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Closing in finally ends the exchange even when writing the answer fails.
                    ex.close();
                }
            }
        });
        server.start();
        provider = AdapterFactory.getAuthProvider();
        new StandAloneLoader().run(ActionRunnerType.STARTUP);
        // The original domain is kept in this field; stopServer hands it back to restore its
        // servers.
        domain = provider.getSystemDomains().get(0);
        ServerDomain here = domain.copy();
        // With the servers cleared, the local HTTP server is the domain's only server.
        here.getServers().clear();
        here.addServer(new ApplicationServer("127.0.0.1:" + server.getAddress().getPort()));
        provider.updateDomain(here);
        // A FacesContext is made current for the tests. Its request names a host that is not
        // local.
        faces = new ServletFacesContext();
    }

    @After
    public void stopServer() throws Exception {
        // faces is null when setup failed before it was created.
        if (faces != null)
            faces.release();
        // The domain is restored before the server stops, so later tests do not see it pointing at
        // a closed port.
        provider.updateDomain(domain);
        server.stop(0);
    }

    @Test
    public void forwardsToTheDomainsServerAndBack() throws Exception {
        long id = domain.getDomainId();
        // The URL embeds the domain id. For example, id 7 gives "/stun/7/".
        assertEquals("/stun/" + id + "/", ServiceTunnelServlet.remoteURL(id));

        final Map<String, Object> request = new HashMap<String, Object>();
        request.put("getMethod", "POST");
        // The path begins with the domain id; the rest is the path on that domain's server.
        request.put("getPathInfo", "/" + id + "/NetViewFactory/Resource");
        request.put("getQueryString", "type=report&name=r1.pdf");
        request.put("getHeaderNames", Collections.enumeration(Collections.singletonList("Content-Type")));
        // The fake answers by method name only, so getHeader returns "text/plain" for any header
        // name.
        request.put("getHeader", "text/plain");
        final ByteArrayInputStream body = new ByteArrayInputStream("ping".getBytes("UTF-8"));
        // Only read() is given; it supplies the body "ping".
        request.put("getInputStream", new ServletInputStream() {
            public int read() { return body.read(); }
        });
        final Map<String, Object> response = new HashMap<String, Object>();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.put("getOutputStream", new ServletOutputStream() {
            public void write(int b) { out.write(b); }
        });

        new ServiceTunnelServlet().doPost(fake(HttpServletRequest.class, request, null),
                fake(HttpServletResponse.class, response, response));

        assertEquals(201, response.get("setStatus"));
        // The key is lower case because the fake records setHeader names lower-cased.
        assertEquals("app-server", response.get("x-served-by"));
        // Method, query and body reached the server, and its answer was copied to the response
        // stream.
        assertEquals("POST type=report&name=r1.pdf ping", out.toString("UTF-8"));
    }

    @Test
    public void aDomainItDoesNotKnowIsAnsweredBadGateway() throws Exception {
        final Map<String, Object> request = new HashMap<String, Object>();
        request.put("getMethod", "GET");
        // Adding 1000 to the known id gives a domain id that the provider does not know.
        request.put("getPathInfo", "/" + (domain.getDomainId() + 1000) + "/NetViewFactory/Resource");
        request.put("getQueryString", "type=report&name=r1.pdf");
        final Map<String, Object> response = new HashMap<String, Object>();

        new ServiceTunnelServlet().doGet(fake(HttpServletRequest.class, request, null),
                fake(HttpServletResponse.class, response, response));

        assertEquals(HttpServletResponse.SC_BAD_GATEWAY, response.get("sendError"));
    }

    /** A servlet object answering from the map by method name; setStatus, sendError and setHeader record into the other map. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, final Map<String, Object> answers, final Map<String, Object> record) {
        // A dynamic proxy implementing only the given interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                // Calls are recorded first, then answered.
                if (record != null && (m.getName().equals("setStatus") || m.getName().equals("sendError")))
                    record.put(m.getName(), args[0]);
                else if (record != null && m.getName().equals("setHeader"))
                    record.put(((String) args[0]).toLowerCase(), args[1]);
                Object answer = answers.get(m.getName());
                Class<?> r = m.getReturnType();
                // A mapped answer, or any answer for an object return type, is returned as is, so
                // unmapped object methods give null. Primitive returns fall back to false or 0,
                // and an Enumeration return falls back to an empty one, so a loop over header
                // names runs zero times.
                if (answer != null || !(r.isPrimitive() || r == Enumeration.class))
                    return answer;
                return r == Enumeration.class ? Collections.enumeration(Collections.emptyList())
                        : r == boolean.class ? (Object) false : (Object) 0;
            }
        });
    }

    /** The faces request of a plain servlet request, as without a portal, to a name of this server that is not local. */
    static class ServletFacesContext extends FacesContext {
        /**
         * The request fake answers only getServerName. The servlet context and response fakes
         * answer nothing but defaults.
         */
        private final ExternalContext external = new ExternalContextImpl(fake(ServletContext.class, new HashMap<String, Object>(), null),
                fake(HttpServletRequest.class, Collections.<String, Object> singletonMap("getServerName", "netview.example.org"), null),
                fake(HttpServletResponse.class, new HashMap<String, Object>(), null));

        /**
         * Construction makes this context current. release() clears it again, and stopServer calls
         * it after each test.
         */
        ServletFacesContext() { setCurrentInstance(this); }
        public ExternalContext getExternalContext() { return external; }
        public void release() { setCurrentInstance(null); }
        /**
         * Nothing else of the faces request is needed: the remaining methods return null, false or
         * do nothing.
         */
        public Application getApplication() { return null; }
        public Iterator<String> getClientIdsWithMessages() { return null; }
        public FacesMessage.Severity getMaximumSeverity() { return null; }
        public Iterator<FacesMessage> getMessages() { return null; }
        public Iterator<FacesMessage> getMessages(String clientId) { return null; }
        public RenderKit getRenderKit() { return null; }
        public boolean getRenderResponse() { return false; }
        public boolean getResponseComplete() { return false; }
        public ResponseStream getResponseStream() { return null; }
        public void setResponseStream(ResponseStream stream) { }
        public ResponseWriter getResponseWriter() { return null; }
        public void setResponseWriter(ResponseWriter writer) { }
        public UIViewRoot getViewRoot() { return null; }
        public void setViewRoot(UIViewRoot root) { }
        public void addMessage(String clientId, FacesMessage message) { }
        public void renderResponse() { }
        public void responseComplete() { }
    }
}
