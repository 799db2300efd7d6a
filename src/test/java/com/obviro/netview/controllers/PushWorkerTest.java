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
import com.obviro.netview.ui.builder.ComponentTest.TestContext;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.standin.appserver.AppServerStandIn;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;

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
        // Loaded before anything asks Factory for an instance, such as the ListenerFactory further
        // down.
        Factory.loadModules(new CommonModule(), new CommonPublisherModule());
        new NVThreadService();
        // Port 0 lets the system pick a free port. The line after reads the real one back.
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

        // Synchronized lists, because the listener may run on a thread other than the test's while
        // the loop below reads delivered.
        final List<Message> delivered = Collections.synchronizedList(new ArrayList<Message>());
        final List<FacesContext> deliveredIn = Collections.synchronizedList(new ArrayList<FacesContext>());
        IMessageListener<Topic> page = new IMessageListener<Topic>() {
            public void onMessage(Message message) {
                delivered.add(message);
                deliveredIn.add(FacesContext.getCurrentInstance());
            }
        };

        // the request of the session that deletes the service: its page has a push worker
        TestContext request = new TestContext();
        PushWorker worker = new PushWorker();
        // The worker goes into this request's map before the delete and registerJobComplete run,
        // while this request is still the current one.
        request.getExternalContext().getRequestMap().put(PushWorker.CID, worker);
        String jobId = ((ISCService) factory.create(ISCService.class, address))
            .deleteService(Collections.singletonList(service.getEntityID()));
        Factory.getInstance(ListenerFactory.class).registerJobComplete(jobId, page, Integer.valueOf(1), true);
        // After release, the completion can only arrive outside any request. That is the case
        // being tested.
        request.release();

        // the server reports the end of the job a moment later; each render of the session's page
        // has the worker hand its queued messages to the page (PushWorker.getAutoLoad)
        for (int i = 0; i < 50 && delivered.isEmpty(); i++) {
            Thread.sleep(100);
            request = new TestContext();
            worker.processBrokers();
            request.release();
        }

        assertEquals(1, delivered.size());
        assertEquals(jobId, ((JobPayload) delivered.get(0).getPayload()).getId());
        assertFalse(((JobPayload) delivered.get(0).getPayload()).hasError());
        // Because the loop stops at the first delivery, request is the context of the render that
        // delivered. The message must carry that same context.
        assertSame(request, deliveredIn.get(0));
        assertSame(request, delivered.get(0).getSessionContext());
    }
}
