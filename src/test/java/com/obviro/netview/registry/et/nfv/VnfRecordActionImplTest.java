package com.obviro.netview.registry.et.nfv;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Selection;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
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
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject r = write.createEntity(VNFR, BasicBOCreateParams.create());
        r.setWriteService(write);
        r.getAttribute(R + "name").setValue(name);
        r.getAttribute(R + "statusValue").setValue("2");
        r.save();
        return server.service(IDSIService.class).getEntityByID(VNFR, null, r.getEntityID());
    }

    private String status(BeanEntity record) {
        return server.service(IDSIService.class).getEntityByID(VNFR, null, record.getEntityID()).getValue(R + "status");
    }

    @Test
    public void stopStopsTheSelectedRecords() {
        BeanEntity firewall = record("vFirewall"), router = record("vRouter");
        VnfRecordActionImpl menu = new VnfRecordActionImpl();
        Selection selection = new Selection(VNFR, firewall, router);
        menu.setDataSourceHandler(selection);
        menu.setViewSource(selection);

        menu.onStop(null);
        ((AsyncPopup) selection.shown.get(0)).onAsyncExecute(null); // as the opened popup loads its view
        assertEquals("Stopped", status(firewall));
        assertEquals("Stopped", status(router));
    }
}
