package com.obviro.netview.app.performance;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.performance.portlet.TopNPortletView;
import com.obviro.netview.controllers.PortletIndex;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * Every portlet of the catalogue that opens the Top-N view is defined with the metric it ranks
 * ("attribute"): one whose last '_' gives its table id its suffix, and whose column title the
 * performance bundle holds. Without it the view fails on open.
 */
public class TopNPortletDefinitionsTest {

    @Test
    public void everyTopNPortletRanksAMetricTheBundleNames() throws Exception {
        Properties keys = PortletIndex.load(new FileInputStream("src/main/webapp/WEB-INF/portlets.properties"));
        Properties prefs = new Properties();
        prefs.load(new FileInputStream("src/main/webapp/WEB-INF/portlet-preferences.properties"));
        ResourceBundle texts = ResourceBundle.getBundle("localization.pm_messages");

        List<String> undefined = new ArrayList<String>();
        int topN = 0;
        for (Portlets p : Portlets.values()) {
            if (!TopNPortletView.class.getSimpleName().equals(PortletIndex.viewKey(keys, p.getResolvedId()))) {
                continue;
            }
            topN++;
            String attribute = prefs.getProperty(p.getPortletId() + ".attribute");
            if (attribute == null || attribute.lastIndexOf('_') < 0 || !texts.containsKey(attribute.trim())) {
                undefined.add(p.name() + "=" + attribute);
            }
        }
        assertEquals("Top-N portlets", 20, topN);
        assertEquals("Top-N portlets without a metric the bundle names", new ArrayList<String>(), undefined);
    }
}
