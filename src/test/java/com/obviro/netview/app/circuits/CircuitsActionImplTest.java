package com.obviro.netview.app.circuits;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.circuits.CircuitDetailsDTO;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/**
 * Show Circuit Details shows the selected circuit's path over the links between its devices, from
 * A to Z and, after Direction, back from Z to A.
 */
public class CircuitsActionImplTest {

    private static final String CIRCUIT = "com.obviro.devicedriver.huawei.circuits.Circuit_";
    private static final String LINK = "RedCell.Config.Link_";

    @Rule
    public StandInServer server = new StandInServer();

    private static BeanEntity device(String name, String ip) {
        return Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", name,
            "RedCell.Config.EquipmentManager_IPAddress", ip);
    }

    private static void link(BeanEntity a, BeanEntity z) {
        // The link's name is made from the two entity ids, which keeps every link name unique.
        Screen.save("Link", LINK + "Name", a.getEntityID() + "-" + z.getEntityID(), LINK + "AEndPointEquipment",
            a.getEntityID(), LINK + "ZEndPointEquipment", z.getEntityID());
    }

    private static BeanEntity circuit(String id, BeanEntity a, String aPort, BeanEntity z, String zPort) {
        return Screen.save("HUAWEI_CIRCUIT", CIRCUIT + "CircuitID", id, CIRCUIT + "ServiceType", "SDH",
            CIRCUIT + "Bandwidth", "2M", CIRCUIT + "AEndPointEquipment", a.getEntityID(),
            CIRCUIT + "ZEndPointEquipment", z.getEntityID(), CIRCUIT + "AEndPort",
            Screen.save("Port", "RedCell.Config.Port_Name", aPort).getEntityID(), CIRCUIT + "ZEndPort",
            Screen.save("Port", "RedCell.Config.Port_Name", zPort).getEntityID());
    }

    /** The hops as device[in port>out port]@next hop. */
    private static String hops(CircuitDetailsView view) {
        StringBuilder s = new StringBuilder();
        for (CircuitDetailsDTO hop : view.getCircuitList())
            s.append(s.length() > 0 ? " " : "").append(hop.getDeviceOid()).append('[').append(hop.getInInterface())
                .append('>').append(hop.getOutInterface()).append("]@").append(hop.getNextHop());
        return s.toString();
    }

    @Test
    public void theSelectedCircuitsPathIsShownBothWays() throws Exception {
        BeanEntity ne1 = device("NE-1", "192.0.2.1"), ne2 = device("NE-2", "192.0.2.2"), ne3 = device("NE-3", "192.0.2.3");
        link(ne1, ne2);
        // This link runs from NE-3 to NE-2, yet the path NE-1, NE-2, NE-3 is still found, so a
        // link is followed whichever end is A.
        link(ne3, ne2);
        String n1 = ne1.getEntityID(), n2 = ne2.getEntityID(), n3 = ne3.getEntityID();
        Screen circuits = new Screen("HUAWEI_CIRCUIT");
        CircuitsActionImpl action = circuits.bind(new CircuitsActionImpl(),
            circuit("S-1", ne1, "1-1-1", ne3, "3-1-1"));

        action.showCircuitDetails(null);
        CircuitDetailsView view = circuits.shown(CircuitDetailsView.class);
        assertEquals("NE-1 to NE-3", view.getPanelTitle());
        // Only the end hops carry the circuit's ports: NE-1 enters on 1-1-1 and goes on to NE-2's
        // address, NE-2 has null ports, and NE-3 leaves on 3-1-1 with no next hop.
        assertEquals(n1 + "[1-1-1>null]@192.0.2.2 " + n2 + "[null>null]@192.0.2.3 " + n3 + "[null>3-1-1]@null", hops(view));
        // The Direction button reverses the path and the title.
        view.buttonAction(null);
        assertEquals("NE-3 to NE-1", view.getPanelTitle());
        assertEquals(n3 + "[3-1-1>null]@192.0.2.2 " + n2 + "[null>null]@192.0.2.1 " + n1 + "[null>1-1-1]@null", hops(view));

        // The same action bound to another circuit must show only that circuit's path: S-2 is two
        // hops over the single NE-2/NE-3 link.
        circuits.bind(action, circuit("S-2", ne2, "2-1-1", ne3, "3-2-1")).showCircuitDetails(null);
        view = circuits.shown(CircuitDetailsView.class);
        assertEquals("NE-2 to NE-3", view.getPanelTitle());
        assertEquals(n2 + "[2-1-1>null]@192.0.2.3 " + n3 + "[null>3-2-1]@null", hops(view));
        // The circuit's bandwidth is carried on its hops.
        assertEquals("2M", view.getCircuitList().get(0).getBandwidth());
    }
}
