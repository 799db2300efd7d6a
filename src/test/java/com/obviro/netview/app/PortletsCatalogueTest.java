package com.obviro.netview.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.PortletIndex;
import com.obviro.nvcore.listener.ContextListener;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.synergy.dm.equip.details.IDetailsViewService;
import com.obviro.synergy.dm.equip.details.IWidgetDefinitionService;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Each portlet the web application's view key file gives a page opens a view the framework holds
 * once its loaders and brandings ran: a registered portlet view, or an entity type the loaders or
 * the details brandings describe (whose table the entity manager shows); and the file names no
 * portlet the catalogue lacks.
 */
public class PortletsCatalogueTest {

    /**
     * Stops the context the test started, so its registry and factory state does not carry into
     * the next test class.
     */
    @After
    public void stop() {
        ContextListener.stop();
    }

    @Test
    public void everyMappedPortletOpensAViewTheRegistryHolds() throws Exception {
        // The path is relative to the working directory, so the test must run from the module root
        // or this throws FileNotFoundException.
        Properties keys = PortletIndex.load(new FileInputStream("src/main/webapp/WEB-INF/portlets.properties"));
        ContextListener.start(null);
        IDetailsViewService details = Factory.getInstance(IDetailsViewService.class);
        IWidgetDefinitionService widgets = Factory.getInstance(IWidgetDefinitionService.class);

        Set<String> ids = new HashSet<String>();
        List<String> unknown = new ArrayList<String>();
        for (Portlets p : Portlets.values()) {
            // Every catalogue id is collected, including portlets skipped below, so the reverse
            // check at the end covers the whole catalogue.
            ids.add(p.getPortletId());
            String vk = PortletIndex.viewKey(keys, p.getResolvedId());
            // A portlet the file maps to no view key is not checked.
            if (vk == null) {
                continue;
            }
            // Any one of the six holders is enough for the view key to count as known.
            boolean held = Registry.hasPortletSummary(vk) || Registry.hasPortletDetail(vk)
                    || Registry.isRegistered(RegistryType.CONTEXT_MENU, vk)
                    || Registry.isRegistered(RegistryType.COLUMN_DEFINITION, vk)
                    || details.find(vk, null) != null || widgets.findEntity(vk, null) != null;
            if (!held) {
                unknown.add(p.name() + "=" + vk);
            }
        }
        // Comparing with an empty list makes a failure name every unknown view key at once, not
        // just the first.
        assertEquals("view keys the framework does not hold", new ArrayList<String>(), unknown);
        // The file's keys are matched against portlet ids, while the lookup above uses the
        // resolved id.
        for (String id : keys.stringPropertyNames()) {
            assertTrue("no portlet " + id + " in the catalogue", ids.contains(id));
        }
    }
}
