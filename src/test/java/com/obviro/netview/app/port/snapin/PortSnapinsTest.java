package com.obviro.netview.app.port.snapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.eqmgr.model.VlanTreeNode;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.inventory.link.MacAddress;
import com.obviro.transport.beans.BeanEntity;
import com.icesoft.faces.application.D2DViewHandler;
import com.sun.faces.application.ViewHandlerImpl;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.render.RenderKit;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;

/**
 * Ports: the MAC address snap-in lists the addresses learned on the selected port, and the network
 * snap-in the VLANs the port is in and the port itself among the ports by VLAN.
 */
public class PortSnapinsTest {

    /**
     * Prefixes of the attribute names of Port, Vlan and VlanMembership.
     */
    private static final String P = "RedCell.Config.Port_";
    private static final String V = "com.obviro.network.domain.model.vlan.Vlan_";
    private static final String M = "com.obviro.network.domain.model.vlan.VlanMembership_";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen ports = new Screen("Port");

    /**
     * Saves one VLAN membership tying a port of a device to a VLAN. The mode and tagged flag are
     * given as strings.
     */
    private static void member(BeanEntity vlan, BeanEntity device, BeanEntity port, String mode, String tagged) {
        Screen.save("VlanMembership", M + "vlanOid", vlan.getEntityID(), M + "deviceOid", device.getEntityID(),
            M + "endPointOid", port.getEntityID(), M + "switchportMode", mode, M + "tagged", tagged);
    }

    /**
     * Texts of the root's direct children, in order, for example "[10, 20]".
     */
    private static String children(VlanTreeNode root) {
        List<String> texts = new ArrayList<String>();
        for (Enumeration<? extends TreeNode> e = root.children(); e.hasMoreElements();)
            texts.add(((VlanTreeNode) e.nextElement()).getText());
        return texts.toString();
    }

    private static String addresses(PortMacAddressSummary macs) {
        List<String> learned = new ArrayList<String>();
        for (MacAddress mac : macs.getModel())
            learned.add(mac.getAddress());
        return learned.toString();
    }

    @Test
    public void learnedAddressesAndVlansOfTheSelectedPort() throws Exception {
        ports.baseline();
        BeanEntity sw = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "SW-7");
        // The learned addresses are stored as one comma-separated string, and the snap-in lists
        // each of them on its own.
        BeanEntity access = Screen.save("Port", P + "Name", "Gi0/1", P + "EntityName", sw.getEntityID(),
            P + "LearnedMACAddress", "00:1b:21:3a:4f:01, 00:1b:21:3a:4f:02");
        BeanEntity trunk = Screen.save("Port", P + "Name", "Gi0/2", P + "EntityName", sw.getEntityID(),
            P + "LearnedMACAddress", "00:1b:21:3a:4f:10");
        BeanEntity users = Screen.save("Vlan", V + "name", "users", V + "vlanId", "10");
        BeanEntity voice = Screen.save("Vlan", V + "name", "voice", V + "vlanId", "20");
        // The access port is only in VLAN 10; the trunk is in 20 and 10. That is why the trunk's
        // VLANs are expected as [10, 20] and the access port's as [10].
        member(users, sw, access, "ACCESS", "false");
        member(voice, sw, trunk, "TRUNK", "true");
        member(users, sw, trunk, "TRUNK", "true");

        PortMacAddressSummary macs = new PortMacAddressSummary();
        macs.create("portMacSnap", null, ports.select(access));
        assertEquals("[00:1b:21:3a:4f:01, 00:1b:21:3a:4f:02]", addresses(macs));
        // The snap-in keeps showing the old port until refresh is called.
        ports.select(trunk);
        macs.refresh();
        assertEquals("[00:1b:21:3a:4f:10]", addresses(macs));

        // the network snap-in builds its panels in a page: a request of the signed-in admin with a view
        ComponentTest.TestContext page = new ComponentTest.TestContext() {
            final UIViewRoot view = new UIViewRoot();
            public UIViewRoot getViewRoot() { return view; }
            public RenderKit getRenderKit() { return new RenderKitImpl(); }
        };
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        // Signs the admin user into the page's session.
        AdapterFactory.getStandAlonePortal().signIn(page.getExternalContext().getSessionMap(),
            AdapterFactory.getPortal().getUserByUserName("admin").getUserId(), "127.0.0.1");
        PortNetworkSummary network = new PortNetworkSummary();
        // The port selected at this point is the trunk, from the select before the refresh above.
        UIComponent snapin = network.create("portVlanSnap", null, ports);
        assertEquals(true, network.hasData());
        // a postback of the page looks its menus up by id through the snap-in's panels, shown or folded
        assertNull(D2DViewHandler.findComponent("refTreeMenu", snapin));
        // The port tree holds only the selected port, although the VLANs it shows have other
        // members.
        assertEquals("[10, 20]", children(network.getVlanTreeController().getRoot()));
        assertEquals("[Gi0/2]", children(network.getPortTreeController().getRoot()));
        ports.select(access);
        // As with the MAC snap-in, a new selection shows only after refresh.
        network.refresh();
        assertEquals("[10]", children(network.getVlanTreeController().getRoot()));
        assertEquals("[Gi0/1]", children(network.getPortTreeController().getRoot()));
    }
}
