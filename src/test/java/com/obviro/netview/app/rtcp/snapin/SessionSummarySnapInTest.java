package com.obviro.netview.app.rtcp.snapin;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;

import org.junit.Rule;
import org.junit.Test;

/** The jitter snap-in of an RTCP session (of its RTCP domain) shows the session's average, highest and lowest jitter. */
public class SessionSummarySnapInTest {

    private static final String S = "com.obviro.rtcp.session.RTCPSession_";

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Saves a domain and a session in it, with the jitter values as strings. Returns a context
     * naming that session for the snap-in.
     */
    private WebContext session(String domain, String avg, String max, String min) {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject d = write.createEntity("RTCPDomain", BasicBOCreateParams.create());
        d.setWriteService(write);
        d.getAttribute("com.obviro.rtcp.domain.RTCPDomain_Name").setValue(domain);
        d.save();
        BeanObject s = write.createEntity("RTCPSession", BasicBOCreateParams.create());
        s.setWriteService(write);
        s.getAttribute(S + "DomainName").setValue(domain);
        s.getAttribute(S + "AvgJitter").setValue(avg);
        s.getAttribute(S + "MaxJitter").setValue(max);
        s.getAttribute(S + "MinJitter").setValue(min);
        s.save();
        WebContext context = new WebContext();
        context.setEntityType("RTCPSession");
        context.setId(s.getEntityID());
        return context;
    }

    @Test
    public void showsTheJitterOfTheSessionInContext() {
        // The two sessions differ in every value, so a snap-in still showing the first session's
        // figures fails after the switch.
        WebContext voice = session("Voice", "42", "90", "3"), video = session("Video", "17", "25", "11");
        SessionJitterSnapIn jitter = new SessionJitterSnapIn();
        jitter.setContext(voice);
        jitter.create("jitterSnap", null, null);
        // The dial shows the average jitter, parsed from "42" to 42.0. The labels show one decimal
        // and "ms".
        assertEquals(42.0, jitter.getDialValue(), 0);
        assertEquals("Max : 90.0 ms", jitter.getMaxLabel());

        jitter.setContext(video);
        // refresh must reread the new context without create being called again.
        jitter.refresh();
        assertEquals(17.0, jitter.getDialValue(), 0);
        assertEquals("Avg : 17.0 ms", jitter.getAvgLabel());
        assertEquals("Min : 11.0 ms", jitter.getMinLabel());
    }

    @Test
    public void showsTheJitterOfASessionWhoseDomainIsNotDefined() {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject s = write.createEntity("RTCPSession", BasicBOCreateParams.create());
        s.setWriteService(write);
        // The Fax domain is never saved and only the average jitter is set, so max and min are
        // empty.
        s.getAttribute(S + "DomainName").setValue("Fax");
        s.getAttribute(S + "AvgJitter").setValue("8");
        s.save();
        WebContext fax = new WebContext();
        fax.setEntityType("RTCPSession");
        fax.setId(s.getEntityID());

        SessionJitterSnapIn jitter = new SessionJitterSnapIn();
        jitter.setContext(fax);
        jitter.create("jitterSnap", null, null);
        assertEquals(8.0, jitter.getDialValue(), 0);
    }
}
