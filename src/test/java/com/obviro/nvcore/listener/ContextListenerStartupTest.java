package com.obviro.nvcore.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.eventmgmt.EMSummaryPortlet;
import com.obviro.netview.registry.et.EqMgr.EqMgrMenuLocator;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.locator.Locator;

import com.obviro.netview.ui.builder.ComponentTest;
import javax.faces.component.UIComponent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * The framework start runs every registry loader without a failure; what the loaders registered can then be read
 * back (the equipment columns, its context menus with their texts from the bound bundle, the alarm summary
 * portlet), and the stop leaves no thread that keeps the JVM alive.
 */
public class ContextListenerStartupTest {

    /**
     * Holds every record at SEVERE or above that the ContextListener logger publishes; start-up
     * passes only while this stays empty.
     */
    private final List<String> failures = new ArrayList<String>();
    private final Logger log = Logger.getLogger(ContextListener.class.getName());
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            // Compared by intValue, so levels above SEVERE count too.
            if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                failures.add(record.getMessage() + ": " + record.getThrown());
            }
        }
        public void flush() { }
        public void close() { }
    };

    @After
    public void stop() {
        // Stops the framework even when an assertion failed. After a passing run the test has
        // already stopped it, so stop runs a second time here.
        ContextListener.stop();
        log.removeHandler(handler);
    }

    @Test
    public void loadersRegisterColumnsMenusAndPortlets() throws Exception {
        // Taken before the start, so the check after the stop looks only at threads the framework
        // started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        log.addHandler(handler);
        ContextListener.start(null);
        assertEquals("failures at start-up", new ArrayList<String>(), failures);

        List<ColumnDescriptor> columns = Registry.getColumns("EquipmentManager", ViewContext.SUMMARY);
        // The column order counts: health status comes first, then the name.
        assertEquals(7, columns.size());
        assertEquals("RedCell.Config.EquipmentManager_HealthStatus", columns.get(0).getAttrName());
        assertEquals("RedCell.Config.EquipmentManager_Name", columns.get(1).getAttrName());

        Map<String, String> labels = new HashMap<String, String>();
        // Only EqMgrMenuLocator entries are read; other locators registered for the equipment
        // manager are skipped.
        for (Locator<?> menu : Registry.<List<Locator<?>>>getValue(RegistryType.CONTEXT_MENU, "EquipmentManager")) {
            if (menu instanceof EqMgrMenuLocator) {
                for (BaseMenuDescriptor<?> item : ((EqMgrMenuLocator) menu).locate()) {
                    labels.put(item.getId(), item.getLabel());
                }
            }
        }
        assertTrue(labels.toString(), labels.keySet().containsAll(Arrays.asList(EqMgrMenuLocator.NEW_ACTION_ID,
            EqMgrMenuLocator.DETAILS_ACTION_ID, EqMgrMenuLocator.DEL_ACTION_ID)));
        // The label must equal the bundle text, so the menu resolved its key rather than showing
        // it.
        assertEquals(ResourceBundle.getBundle("localization.eqmgr_messages").getString("menu.eqmgr.24"),
            labels.get(EqMgrMenuLocator.NEW_ACTION_ID));

        assertTrue(Registry.getPortletSummary("EM_Alarm") instanceof EMSummaryPortlet);
        // a registered portlet's view is built: the Test Suite lists the demo views the start-up scan found
        ComponentTest.TestContext request = new ComponentTest.TestContext();
        // The request is released in finally even when building the view throws.
        try {
            UIComponent suite = Registry.getPortletSummary("TestSuite").getView();
            assertEquals("tsForm", suite.getChildren().get(0).getId());
        } finally {
            request.release();
        }

        ContextListener.stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                // Each new thread gets up to 5000 ms to end after the stop. Daemon threads are
                // skipped, since they do not keep the JVM alive.
                thread.join(5000);
                assertFalse("still running after the stop: " + thread.getName(), thread.isAlive());
            }
        }
    }
}
