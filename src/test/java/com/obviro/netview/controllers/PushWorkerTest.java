package com.obviro.netview.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.obviro.common.binder.Factory;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.CommonPublisherModule;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.registry.common.CommonModule;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.standin.appserver.AppServerStandIn;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.sun.faces.context.ExternalContextImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A job's completion, sent by the application server outside any request, is queued to the push
 * worker of the session whose page waits for it (as the Services list waits for its delete), and
 * reaches the page's listener in the render of that session's page, with the session's context.
 */
public class PushWorkerTest {

    private AppServerStandIn server;
    private NetViewProxyFactory factory;
    private String address;

    @Before
    public void start() throws Exception {
        AdapterFactory.bind(); // the stand-alone portal adapter, bound at start-up
        Factory.loadModules(new CommonModule(), new CommonPublisherModule());
        new NVThreadService();
        server = AppServerStandIn.start(InetAddress.getByName("127.0.0.1"), 0);
        address = "127.0.0.1:" + server.getAddress().getPort();
        factory = new NetViewProxyFactory();
        factory.setUser("admin");
        factory.setPassword("admin");
        factory.setConnectTimeout(5000);
        factory.setHessian2Reply(true);
        factory.setHessian2Request(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void jobCompletionReachesTheSessionsPageThroughItsPushWorker() throws Exception {
        IDSIWriteService write = (IDSIWriteService) factory.create(IDSIWriteService.class, address);
        BeanObject service = write.createEntity("SC_Service", null);
        service.setWriteService(write);
        service.getAttribute("com.obviro.redcell.service.Service_Name").setValue("Edge VPN");
        service.save();
        assertNotNull(service.getEntityID());

        final List<Message> delivered = Collections.synchronizedList(new ArrayList<Message>());
        final List<FacesContext> deliveredIn = Collections.synchronizedList(new ArrayList<FacesContext>());
        IMessageListener<Topic> page = new IMessageListener<Topic>() {
            public void onMessage(Message message) {
                delivered.add(message);
                deliveredIn.add(FacesContext.getCurrentInstance());
            }
        };

        // the request of the session that deletes the service: its page has a push worker
        Map<String, Object> view = new HashMap<String, Object>();
        Request request = new Request(view);
        PushWorker worker = new PushWorker();
        view.put(PushWorker.CID, worker);
        String jobId = ((ISCService) factory.create(ISCService.class, address))
            .deleteService(Collections.singletonList(service.getEntityID()));
        Factory.getInstance(ListenerFactory.class).registerJobComplete(jobId, page, Integer.valueOf(1), true);
        request.release();

        // the server reports the end of the job a moment later; each render of the session's page
        // hands the worker's queued messages to the page
        for (int i = 0; i < 50 && delivered.isEmpty(); i++) {
            Thread.sleep(100);
            request = new Request(view);
            worker.getAutoLoad();
            request.release();
        }

        assertEquals(1, delivered.size());
        assertEquals(jobId, ((JobPayload) delivered.get(0).getPayload()).getId());
        assertFalse(((JobPayload) delivered.get(0).getPayload()).hasError());
        assertSame(request, deliveredIn.get(0));
        assertSame(request, delivered.get(0).getSessionContext());
    }

    /** A servlet object keeping its attributes in the map; the user "admin" of the session "S1". */
    private static Object servlet(Class<?> type, final Map<String, Object> attributes, final Object session) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getAttribute"))
                    return attributes.get(args[0]);
                if (name.equals("setAttribute"))
                    attributes.put((String) args[0], args[1]);
                if (name.equals("removeAttribute"))
                    attributes.remove(args[0]);
                if (name.equals("getAttributeNames"))
                    return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
                if (name.equals("getSession"))
                    return session;
                if (name.equals("getRemoteUser"))
                    return "admin";
                if (name.equals("getId"))
                    return "S1";
                Class<?> r = method.getReturnType();
                if (r == boolean.class)
                    return Boolean.FALSE;
                if (r == int.class || r == long.class)
                    return r == int.class ? (Object) 0 : (Object) 0L;
                if (r == Enumeration.class)
                    return Collections.enumeration(Collections.emptyList());
                return null;
            }
        });
    }

    /** A faces request of the page's view, whose request attributes last as long as the view. */
    static class Request extends FacesContext {
        private final ExternalContext external;

        Request(Map<String, Object> view) {
            external = new ExternalContextImpl(
                (ServletContext) servlet(ServletContext.class, new HashMap<String, Object>(), null),
                (HttpServletRequest) servlet(HttpServletRequest.class, view,
                    servlet(HttpSession.class, new HashMap<String, Object>(), null)),
                (HttpServletResponse) servlet(HttpServletResponse.class, new HashMap<String, Object>(), null));
            setCurrentInstance(this);
        }

        public ExternalContext getExternalContext() { return external; }
        public void release() { setCurrentInstance(null); }
        public Application getApplication() { return null; }
        public ELContext getELContext() { return null; }
        public RenderKit getRenderKit() { return null; }
        public ResponseWriter getResponseWriter() { return null; }
        public void setResponseWriter(ResponseWriter writer) { }
        public Iterator<String> getClientIdsWithMessages() { return Collections.<String>emptyList().iterator(); }
        public FacesMessage.Severity getMaximumSeverity() { return null; }
        public Iterator<FacesMessage> getMessages() { return Collections.<FacesMessage>emptyList().iterator(); }
        public Iterator<FacesMessage> getMessages(String clientId) { return getMessages(); }
        public boolean getRenderResponse() { return false; }
        public boolean getResponseComplete() { return false; }
        public ResponseStream getResponseStream() { return null; }
        public void setResponseStream(ResponseStream stream) { }
        public UIViewRoot getViewRoot() { return null; }
        public void setViewRoot(UIViewRoot root) { }
        public void addMessage(String clientId, FacesMessage message) { }
        public void renderResponse() { }
        public void responseComplete() { }
    }
}
