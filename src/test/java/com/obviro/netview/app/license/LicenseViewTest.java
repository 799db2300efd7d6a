package com.obviro.netview.app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.Messages;
import com.obviro.web.component.layout.tabset.TabChangeEvent;

import javax.faces.component.html.HtmlPanelGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence view offers its send button on the licence request tab only: the tab after the
 * licences, or after the managed-resources tab where that one is shown; the registration tab that
 * follows has none.
 */
public class LicenseViewTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        // the message bundles, as the program binds them at start
        Messages.bindAll();
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        context.release();
    }

    @Test
    public void sendButtonOnlyOnTheRequestTab() {
        LicenseView view = new LicenseView();

        // Without the managed-resources tab, the request tab follows the licences at index 1. With
        // that tab, the request tab moves to 2 and registration is at 3.
        view.setRtmEnabled(false);
        assertTrue(showsSend(view, 1));
        assertFalse(showsSend(view, 2));

        view.setRtmEnabled(true);
        assertFalse(showsSend(view, 1));
        assertTrue(showsSend(view, 2));
        assertFalse(showsSend(view, 3));
    }

    @Test
    public void requestEndsWithTheMailersOutcome() {
        LicenseView view = new LicenseView();

        // the mail settings come from the licence bundle; no licensing address is named there
        view.doSendAction();
        // The view keeps the mailer's failure message in its error field.
        assertEquals("No recipient addresses", view.error);
    }

    private static boolean showsSend(LicenseView view, int tab) {
        // Each event reports a move from tab 0 to the tab given; the panel serves only as the
        // event's source.
        view.tabChanged(new TabChangeEvent(new HtmlPanelGroup(), 0, tab));
        return view.isShowSendBtn();
    }
}
