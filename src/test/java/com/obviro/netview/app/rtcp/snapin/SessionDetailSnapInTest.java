package com.obviro.netview.app.rtcp.snapin;

import static org.junit.Assert.assertNotNull;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;

import org.junit.Rule;
import org.junit.Test;

/** The latency chart of an RTCP session is drawn for the session in context. */
public class SessionDetailSnapInTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void chartsASessionWhoseDomainIsNotDefined() {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject s = write.createEntity("RTCPSession", BasicBOCreateParams.create());
        s.setWriteService(write);
        // No RTCPDomain named Telex is saved, so the snap-in must chart a session whose domain
        // lookup finds nothing.
        s.getAttribute("com.obviro.rtcp.session.RTCPSession_DomainName").setValue("Telex");
        s.save();
        WebContext telex = new WebContext();
        telex.setEntityType("RTCPSession");
        telex.setId(s.getEntityID());

        SessionDtlLatencySnapIn latency = new SessionDtlLatencySnapIn();
        latency.setContext(telex);
        // Passing null for the other arguments must still give a component for a session with an
        // undefined domain.
        assertNotNull(latency.create("latencySnap", null, null));
    }
}
