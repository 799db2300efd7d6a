package com.obviro.netview.registry.et.nfv;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/** Stop VNF, chosen in the VNF records' menu, stops each selected record that has started. */
public class VnfRecordActionImplTest {

    private static final String VNFR = "NFV-VnfRecord";
    private static final String R = "com.obviro.nfv.record.inventory.VnfRecordBean_";

    @Rule
    public StandInServer server = new StandInServer();

    private BeanEntity record(String name) {
        // Every record starts with statusValue "2". The test expects stop to turn both records to
        // "Stopped".
        return Screen.save(VNFR, R + "name", name, R + "statusValue", "2");
    }

    private String status(BeanEntity record) {
        // Reads the stored value from the server, not the value shown on the screen.
        return server.service(IDSIService.class).getEntityByID(VNFR, null, record.getEntityID()).getValue(R + "status");
    }

    @Test
    public void stopStopsTheSelectedRecords() {
        BeanEntity firewall = record("vFirewall"), router = record("vRouter");
        Screen records = new Screen(VNFR);
        // Both records are bound together, so a single stop covers the whole selection.
        records.bind(new VnfRecordActionImpl(), firewall, router).onStop(null);
        ((AsyncPopup) records.popups.get(0)).onAsyncExecute(null); // as the opened popup loads its view
        assertEquals("Stopped", status(firewall));
        assertEquals("Stopped", status(router));
    }
}
