package com.obviro.netview.app.supportassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;

import org.junit.Rule;
import org.junit.Test;

/**
 * The two support setup tasks save their settings to the server and are marked done; the
 * settings and the tasks' states read back in a later request. Opting in without contact
 * details saves nothing.
 */
public class SupportAssistSetupTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void bothSetupTasksSaveTheirSettingsAndAreMarkedDone() {
        SupportAssistSettings support = new SupportAssistSettings();
        support.initialize("SupportAssistView");
        support.getModel().setOptIn(true);
        support.getModel().setCompanyName("Example Ltd");
        // Opting in with only a company name is refused: apply returns false, and the task stays
        // unconfigured.
        assertFalse(support.apply());
        assertFalse(support.isConfigured());

        DellWarrantySetupTask warranty = new DellWarrantySetupTask();
        warranty.initialize("DellWarrantyView");
        warranty.getComponent();
        warranty.setOptInOutSelection("true");
        warranty.getModel().setUseProxy(true);
        warranty.getModel().setProxyHost("proxy.example.org");
        assertTrue(warranty.apply());

        // A fresh instance is used so nothing from the refused apply carries over.
        support = new SupportAssistSettings();
        support.initialize("SupportAssistView");
        support.getModel().setOptIn(true);
        support.getModel().setCompanyName("Example Ltd");
        support.getModel().setAddressLine1("1 Main Street");
        support.getModel().setFirstName("Ann");
        support.getModel().setPreferredContactMethod("Email");
        assertTrue(support.apply());

        // New instances load from the server, as a later request would.
        SupportAssistSettings later = new SupportAssistSettings();
        later.initialize("SupportAssistView");
        SupportAssistConfigData saved = later.getModel();
        // The saved record holds the warranty opt-in and proxy host from the warranty task
        // alongside the contact details from the settings.
        assertEquals("SupportAssist/Example Ltd/Ann/true/proxy.example.org", saved.getIntegrationType() + "/"
            + saved.getCompanyName() + "/" + saved.getFirstName() + "/" + saved.getWarrantyOptIn() + "/" + saved.getProxyHost());
        assertTrue(later.isConfigured());
        DellWarrantySetupTask warrantyLater = new DellWarrantySetupTask();
        warrantyLater.initialize("DellWarrantyView");
        assertTrue(warrantyLater.isConfigured());
    }
}
