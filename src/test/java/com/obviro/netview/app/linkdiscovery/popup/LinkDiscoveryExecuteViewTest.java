package com.obviro.netview.app.linkdiscovery.popup;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.link.LinkActionImpl;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.link.LinkType;
import com.obviro.nvsi.inventory.link.LinkTypeModel;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** Link discovery of the selected devices runs on each of them for the kinds of link chosen in its popup. */
public class LinkDiscoveryExecuteViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void discoversTheChosenKindsOfLinkOnTheSelectedDevices() throws Exception {
        Screen devices = new Screen("EquipmentManager");
        devices.bind(new LinkActionImpl(), Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Edge 1"),
            Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Edge 2")).discoverLinksForDevice(null);
        LinkDiscoveryExecuteView view = devices.shown(LinkDiscoveryExecuteView.class);
        // The view is built before its link types are read, as when it is shown.
        view.getComponent();

        List<LinkTypeModel> kinds = new ArrayList<LinkTypeModel>(view.getAvailableLayer2LinkTypes());
        kinds.addAll(view.getAvailableLayer3LinkTypes());
        // Exactly LLDP and OSPF end up selected; every other kind is cleared.
        for (LinkTypeModel kind : kinds)
            kind.setSelected(kind.getType() == LinkType.LLDP || kind.getType() == LinkType.OSPF);
        view.execute(null);
        // The job id is set in the background; waits up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && view.getJobId() == null; i++)
            Thread.sleep(50);
        List<String> done = new ArrayList<String>();
        // One child message per device, in the order the devices were selected.
        for (Object m : server.service(IJobService.class).getJobFilterbyType(view.getJobId(), null).getJob().getChildren())
            done.add(((JobMessage) m).getMsgText());
        String found = ", kinds [LLDP, OSPF]: no link found, the stand-in asks no device";
        assertEquals(Arrays.asList("Link discovery over Managed Equipment Edge 1" + found,
            "Link discovery over Managed Equipment Edge 2" + found), done);
    }

    @Test
    public void aDiscoveryRunAgainKeepsEachDeviceOnceInItsInput() throws Exception {
        BeanEntity edge = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Edge 3");
        Screen devices = new Screen("EquipmentManager");
        devices.bind(new LinkActionImpl(), edge).discoverLinksForDevice(null);
        LinkDiscoveryExecuteView view = devices.shown(LinkDiscoveryExecuteView.class);
        view.getComponent();

        // The same view is executed twice; the second run must not add the device to the task's
        // entity list again.
        for (int run = 0; run < 2; run++) {
            view.execute(null);
            for (int i = 0; i < 100 && view.getJobId() == null; i++)
                Thread.sleep(50);
        }
        // The device must be listed once, not once per run.
        assertEquals(Arrays.asList(edge.getEntityID()),
            view.getLoadedTask().getModel().getAttribute("TASKDEF-1288305844703_EntityList").getValue());
    }
}
