// Stand-in for the application server's layer 2 service (ILinkService): the VLANs of equipment and ports, and the MAC addresses learned on a port, from the VLAN memberships and ports in the store.
package com.obviro.standin.appserver;

import com.obviro.network.readmodel.hostedvlan.EthernetPortHostedVlanData;
import com.obviro.network.readmodel.port.VlanEndpoint;
import com.obviro.nvsi.inventory.link.ILinkService;
import com.obviro.nvsi.inventory.link.MacAddress;
import com.obviro.nvsi.inventory.link.StpData;
import com.obviro.nvsi.inventory.link.VlanParams;
import com.obviro.nvsi.inventory.link.VlanPortData;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Answers from the VlanMembership entities of {@link StandInInventory}: each puts a port
 * (endPointOid) of a device (deviceOid) in a VLAN (vlanOid, whose vlanId is the VLAN's number) with
 * its switchport mode and whether the VLAN is tagged there. The oid asked about may be a device's
 * or a port's: the memberships of either are its VLAN ports. The MAC addresses learned on a port
 * are those its LearnedMACAddress attribute lists, as last observed when the port was last saved.
 * Spanning tree states are read from the devices, which the stand-in does not reach: it holds none.
 */
public class StandInLinkService implements ILinkService
{
    static final String MEMBERSHIP = "VlanMembership";
    static final String MEMBERSHIP_PREFIX = "com.obviro.network.domain.model.vlan.VlanMembership_";
    static final String VLAN = "Vlan";
    static final String VLAN_ID = "com.obviro.network.domain.model.vlan.Vlan_vlanId";
    static final String PORT = "Port";
    static final String LEARNED = "RedCell.Config.Port_LearnedMACAddress";

    private final StandInInventory store;

    StandInLinkService(StandInInventory store)
    {
        this.store = store;
    }

    public SimpleModelParams<Integer> getEquipmentVlanData(String equipmentOid)
    {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (BeanEntity m : memberships(equipmentOid))
        {
            Integer id = vlanId(m);
            if (id != null)
                ids.add(id);
        }
        return new SimpleModelParams<Integer>(new ArrayList<Integer>(ids));
    }

    public VlanParams<VlanEndpoint, VlanPortData> getVlanPortData(String equipmentOid)
    {
        return vlanPorts(memberships(equipmentOid), true);
    }

    public VlanParams<VlanEndpoint, VlanPortData> getVlanData(String equipmentOid, int vlanId, boolean withDisplayModel)
    {
        List<BeanEntity> inVlan = new ArrayList<BeanEntity>();
        for (BeanEntity m : memberships(equipmentOid))
        {
            if (Integer.valueOf(vlanId).equals(vlanId(m)))
                inVlan.add(m);
        }
        return vlanPorts(inVlan, withDisplayModel);
    }

    /**
     * The port's VLANs, as one entry, with the port for showing it.
     */
    public VlanParams<EthernetPortHostedVlanData, VlanPortData> getPortVlanData(String portOid)
    {
        List<BeanEntity> ofPort = memberships(portOid);
        EthernetPortHostedVlanData hosted = new EthernetPortHostedVlanData();
        hosted.vlanEndpoints = new ArrayList<EthernetPortHostedVlanData.VlanEndpoint>();
        for (BeanEntity m : ofPort)
        {
            Integer id = vlanId(m);
            if (id == null)
                continue;
            EthernetPortHostedVlanData.VlanEndpoint v = new EthernetPortHostedVlanData.VlanEndpoint();
            v.vlanId = id;
            v.tagged = "true".equals(m.getValue(MEMBERSHIP_PREFIX + "tagged"));
            hosted.vlanEndpoints.add(v);
        }
        VlanParams<EthernetPortHostedVlanData, VlanPortData> result = new VlanParams<EthernetPortHostedVlanData, VlanPortData>();
        List<EthernetPortHostedVlanData> model = new ArrayList<EthernetPortHostedVlanData>();
        if (!hosted.vlanEndpoints.isEmpty())
            model.add(hosted);
        result.setModel(model);
        result.setDisplayModel(vlanPorts(ofPort, true).getDisplayModel());
        return result;
    }

    /**
     * None: spanning tree states come from the devices.
     */
    public SimpleModelParams<StpData> getStpData(String entityType, String entityOid)
    {
        return new SimpleModelParams<StpData>(new ArrayList<StpData>());
    }

    public SimpleModelParams<MacAddress> getMacAddresses(String portOid)
    {
        List<MacAddress> found = new ArrayList<MacAddress>();
        BeanEntity port = store.get(PORT, portOid);
        String learned = port != null ? port.getValue(LEARNED) : null;
        if (learned != null)
        {
            for (String address : learned.trim().split("[,;\\s]+"))
            {
                if (address.length() > 0)
                    found.add(new MacAddress(address, String.valueOf(found.size() + 1), store.changed(portOid)));
            }
        }
        return new SimpleModelParams<MacAddress>(found);
    }

    /**
     * The memberships of the device or port of the oid.
     */
    private List<BeanEntity> memberships(String oid)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity m : store.list(MEMBERSHIP))
        {
            if (oid != null && (oid.equals(m.getValue(MEMBERSHIP_PREFIX + "deviceOid"))
                || oid.equals(m.getValue(MEMBERSHIP_PREFIX + "endPointOid"))))
                found.add(m);
        }
        return found;
    }

    private Integer vlanId(BeanEntity membership)
    {
        BeanEntity vlan = store.get(VLAN, membership.getValue(MEMBERSHIP_PREFIX + "vlanOid"));
        String id = vlan != null ? vlan.getValue(VLAN_ID) : null;
        try
        {
            return id != null ? Integer.valueOf(id.trim()) : null;
        }
        catch (NumberFormatException x)
        {
            return null;
        }
    }

    /**
     * The VLAN port of each membership whose port is stored and, when asked for, those ports by
     * oid (a port's first membership giving its mode).
     */
    private VlanParams<VlanEndpoint, VlanPortData> vlanPorts(List<BeanEntity> memberships, boolean withDisplayModel)
    {
        List<VlanEndpoint> model = new ArrayList<VlanEndpoint>();
        Map<String, VlanPortData> display = new LinkedHashMap<String, VlanPortData>();
        for (BeanEntity m : memberships)
        {
            String portOid = m.getValue(MEMBERSHIP_PREFIX + "endPointOid");
            BeanEntity port = store.get(PORT, portOid);
            if (port == null)
                continue;
            VlanEndpoint endpoint = new VlanEndpoint();
            endpoint.ethernetPortOid = portOid;
            endpoint.portMode = m.getValue(MEMBERSHIP_PREFIX + "switchportMode");
            endpoint.tagged = "true".equals(m.getValue(MEMBERSHIP_PREFIX + "tagged"));
            model.add(endpoint);
            if (!display.containsKey(portOid))
                display.put(portOid, new VlanPortData(port, endpoint));
        }
        VlanParams<VlanEndpoint, VlanPortData> result = new VlanParams<VlanEndpoint, VlanPortData>();
        result.setModel(model);
        if (withDisplayModel)
            result.setDisplayModel(display);
        return result;
    }
}
