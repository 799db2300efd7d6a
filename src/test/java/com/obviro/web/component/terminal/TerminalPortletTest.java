package com.obviro.web.component.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.service.socketrelay.RelayServerTest;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;

import com.icesoft.faces.async.render.RenderManager;

import java.util.Collections;
import java.util.Enumeration;

import javax.faces.context.FacesContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Terminal drop-in opened for a resource: its session, from the stand-in, answers at once that
 * no session to the device can be made, and the terminal shows that answer; a command typed there
 * reaches the session and its answer shows too.
 */
public class TerminalPortletTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void showsTheSessionsAnswerThatCameBeforeItsView() throws Exception {
        // Whatever this changes in the relay is undone by restore in the finally block.
        RelayServerTest.allowAnonymousSuites();
        final ServletContext web = (ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext();
        RenderManager.setServletConfig(new ServletConfig() { // ICEfaces' push, as the web app starts it
            public String getServletName() { return "push"; }
            public ServletContext getServletContext() { return web; }
            public String getInitParameter(String name) { return null; }
            public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
        });
        try {
            BeanObject device = server.service(IDSIWriteService.class).createEntity("EquipmentManager");
            // Save stores the entity through the write service set here.
            device.setWriteService(server.service(IDSIWriteService.class));
            device.getAttribute("RedCell.Config.EquipmentManager_Name").setValue("R7");
            device.getAttribute("RedCell.Config.EquipmentManager_IPAddress").setValue("10.0.0.7");
            device.save();

            TerminalPortlet terminal = new TerminalPortlet();
            terminal.initialize("term", server.service(IDSIService.class).getEntityByID("EquipmentManager", null,
                    device.getEntityID()));
            Thread.sleep(1000); // the session's answer comes before the page's data model and view
            terminal.initDataModel();
            terminal.getView();
            // Waits at most 100 × 50 ms, 5 seconds, for the answer; the buffer may still be null
            // before the terminal has any text.
            for (int i = 0; i < 100 && (terminal.terminal.getBuffer() == null
                    || !terminal.terminal.getBuffer().contains("can be made")); i++) {
                Thread.sleep(50);
            }
            // The answer must come first in the buffer: the one that arrived before the view was
            // kept, not dropped.
            assertTrue(terminal.terminal.getBuffer(), String.valueOf(terminal.terminal.getBuffer()).startsWith(
                    "No session to 10.0.0.7 can be made"));

            terminal.processCommand("show version");
            // The same 5-second bound, for the answer to the typed command.
            for (int i = 0; i < 100 && !terminal.terminal.getBuffer().contains("'show version' was not sent"); i++) {
                Thread.sleep(50);
            }
            assertTrue(terminal.terminal.getBuffer(), terminal.terminal.getBuffer().contains(
                    "'show version' was not sent: no session to 10.0.0.7 can be made"));
        } finally {
            RelayServerTest.restore();
        }
    }

    @Test
    public void showsWhatADeviceWritesAfterCursorAndKeypadSequences() {
        TerminalPortlet terminal = new TerminalPortlet();
        // Built directly, with no initialize, so no session or server takes part.
        terminal.terminal = new Terminal(terminal);
        terminal.writeTerminal("\u001b[D"); // cursor back on the still empty first line
        terminal.writeTerminal("\u001b=R7>"); // keypad application mode, then the prompt
        // Neither escape sequence leaves text behind, so only the prompt shows.
        assertEquals("R7>", terminal.terminal.getBuffer());
    }
}
