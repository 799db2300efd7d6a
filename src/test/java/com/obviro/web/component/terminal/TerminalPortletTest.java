/*
 * Exercises TerminalPortlet in three ways: against a device entity stored through the rule
 * server's services, against a local TLS listener that the launch script points to, and with
 * escape sequences written straight into its Terminal. Before each test, RenderManager gets a
 * ServletConfig built over the current FacesContext's servlet context. Answers arrive on other
 * threads, so the tests poll the terminal buffer up to 100 times at 50 ms, about five seconds,
 * before they assert. Tests that widen the relay's cipher suites restore them in finally blocks,
 * so a failed assertion does not carry the change into later tests.
 */
package com.obviro.web.component.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.service.socketrelay.RelayServerTest;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.web.component.util.PARAM;

import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The Terminal drop-in opened for a resource: its session, from the stand-in, answers at once that
 * no session to the device can be made, and the terminal shows that answer; a command typed there
 * reaches the session and its answer shows too.
 */
public class TerminalPortletTest {

    /**
     * The rule gives each test a running server whose services hold the entities the portlet looks
     * up.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Before
    public void startPush() {
        // A FacesContext must be current before each test, and its external context must be
        // servlet-based for this cast to succeed.
        final ServletContext web = (ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext();
        RenderManager.setServletConfig(new ServletConfig() { // ICEfaces' push, as the web app starts it
            public String getServletName() { return "push"; }
            public ServletContext getServletContext() { return web; }
            // There are no init parameters: each lookup returns null and the list of names is
            // empty.
            public String getInitParameter(String name) { return null; }
            public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
        });
    }

    @Test
    public void showsTheSessionsAnswerThatCameBeforeItsView() throws Exception {
        RelayServerTest.allowAnonymousSuites();
        try {
            // A device record with a name and an IP address is created and saved, so the portlet
            // can fetch it by entity ID.
            BeanObject device = server.service(IDSIWriteService.class).createEntity("EquipmentManager");
            // save() is called on this entity below, so the write service is attached to it first.
            device.setWriteService(server.service(IDSIWriteService.class));
            device.getAttribute("RedCell.Config.EquipmentManager_Name").setValue("R7");
            device.getAttribute("RedCell.Config.EquipmentManager_IPAddress").setValue("10.0.0.7");
            device.save();

            // initialize with the entity read back through the read service opens the session, and
            // the session's answer can come before any view exists.
            TerminalPortlet terminal = new TerminalPortlet();
            terminal.initialize("term", server.service(IDSIService.class).getEntityByID("EquipmentManager", null,
                    device.getEntityID()));
            Thread.sleep(1000); // the session's answer comes before the page's data model and view
            // The data model and the view are built only after the answer has arrived, and the
            // buffer must still show that earlier answer.
            terminal.initDataModel();
            terminal.getView();
            // A null buffer means nothing has been written yet, so polling goes on.
            for (int i = 0; i < 100 && (terminal.terminal.getBuffer() == null
                    || !terminal.terminal.getBuffer().contains("can be made")); i++) {
                Thread.sleep(50);
            }
            // String.valueOf turns a still-null buffer into "null", so the assertion fails with a
            // message instead of throwing.
            assertTrue(terminal.terminal.getBuffer(), String.valueOf(terminal.terminal.getBuffer()).startsWith(
                    "No session to 10.0.0.7 can be made"));

            // A command typed while no session exists must be reported back in the buffer.
            terminal.processCommand("show version");
            // The buffer is known to be non-null here, since the assertion above passed.
            for (int i = 0; i < 100 && !terminal.terminal.getBuffer().contains("'show version' was not sent"); i++) {
                Thread.sleep(50);
            }
            assertTrue(terminal.terminal.getBuffer(), terminal.terminal.getBuffer().contains(
                    "'show version' was not sent: no session to 10.0.0.7 can be made"));
        } finally {
            RelayServerTest.restore();
        }
    }

    /** A terminal launched for an address: the page holds no password, and the terminal opens that address. */
    @Test
    public void opensTheLaunchedAddressWithoutShowingItsPassword() throws Exception {
        RelayServerTest.allowAnonymousSuites();
        // Port 0 lets the system choose a free port for the TLS listener that plays the device.
        SSLServerSocket device = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(0);
        try {
            // Only an anonymous suite is enabled, so the handshake needs no certificate; that is
            // why the suites were widened first.
            device.setEnabledCipherSuites(new String[] { "SSL_DH_anon_WITH_RC4_128_MD5" });
            // accept gives up after ten seconds instead of hanging the test.
            device.setSoTimeout(10000);
            // launchTerminalForIP queues JavaScript on the current FacesContext, and the password
            // pw9 must not appear in that script.
            TerminalPortletUtils.launchTerminalForIP("127.0.0.1", 1, device.getLocalPort(), 5, "u9", "pw9");
            String script = JavascriptContext.getJavascriptCalls(FacesContext.getCurrentInstance());
            assertFalse(script, script.contains("pw9"));
            // The oid query value is URL-decoded and put into the request parameters, as the page
            // request that opens the terminal would carry it.
            Matcher oid = Pattern.compile("oid=([^&']+)").matcher(script);
            assertTrue(script, oid.find());
            ((ComponentTest.TestContext) FacesContext.getCurrentInstance()).parameters.put("oid",
                    URLDecoder.decode(oid.group(1), "UTF-8"));

            final SSLServerSocket listener = device;
            // This task runs on its own thread because accept blocks until the portlet connects;
            // it returns the first line the portlet sends.
            FutureTask<String> token = new FutureTask<String>(new Callable<String>() {
                public String call() throws Exception {
                    Socket session = listener.accept();
                    try {
                        session.setSoTimeout(10000);
                        // readLine returns null at the end of the stream, so a connection closed
                        // without a line makes the length check below throw.
                        return new BufferedReader(new InputStreamReader(session.getInputStream(), "UTF-8")).readLine();
                    } finally {
                        // Closing the socket after the first line ends the session from the device
                        // side.
                        session.close();
                    }
                }
            });
            new Thread(token).start();
            TerminalPortlet terminal = new TerminalPortlet();
            terminal.initialize("term", PARAM.getInstance());
            // get waits at most 20 seconds for the listener's thread, and a non-empty first line
            // shows that the portlet reached the launched port.
            assertTrue(token.get(20, TimeUnit.SECONDS).length() > 0);
            // the session's end is shown here, not in a later test
            for (int i = 0; i < 100 && !String.valueOf(terminal.terminal.getBuffer()).contains("Device Disconnected");
                    i++) {
                Thread.sleep(50);
            }
        } finally {
            // Closing the listener also ends an accept that is still blocked if the portlet never
            // connected.
            device.close();
            RelayServerTest.restore();
        }
    }

    @Test
    public void showsWhatADeviceWritesAfterCursorAndKeypadSequences() {
        // No initialize and no session: the Terminal is attached directly, so only writeTerminal's
        // handling of escape sequences runs.
        TerminalPortlet terminal = new TerminalPortlet();
        terminal.terminal = new Terminal(terminal);
        terminal.writeTerminal("\u001b[D"); // cursor back on the still empty first line
        terminal.writeTerminal("\u001b=R7>"); // keypad application mode, then the prompt
        // Both escape sequences leave no text behind, so the buffer holds only the prompt.
        assertEquals("R7>", terminal.terminal.getBuffer());
    }
}
