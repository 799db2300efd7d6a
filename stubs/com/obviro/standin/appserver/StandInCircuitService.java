// Stand-in for the application server's circuit service (ICircuitService): the path of a circuit of the stand-in's store over the links between its devices.
package com.obviro.standin.appserver;

import com.obviro.nvsi.circuits.CircuitDetailsDTO;
import com.obviro.nvsi.circuits.CircuitPathDTO;
import com.obviro.nvsi.circuits.ICircuitService;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A circuit is a HUAWEI_CIRCUIT entity of {@link StandInInventory}: it runs from the port AEndPort
 * of its A end equipment to the port ZEndPort of its Z end equipment, at its bandwidth. Its path
 * goes through the fewest devices over the stored links (a link joins the devices of its ends: the
 * parent of an end, else the end itself; an end that is not the device is the port the link ends
 * on). Each hop is a device with the ports the circuit enters and leaves it by, their addresses,
 * the next device's address and the circuit's bandwidth; the return path goes back the same way.
 * Ends that no links join have no path. The store holds no labels.
 */
public class StandInCircuitService implements ICircuitService
{
    static final String TYPE = "HUAWEI_CIRCUIT";
    static final String PREFIX = "com.obviro.devicedriver.huawei.circuits.Circuit_";
    private static final String LINK = "RedCell.Config.Link_";

    private final StandInInventory store;

    StandInCircuitService(StandInInventory store)
    {
        this.store = store;
    }

    public CircuitPathDTO getCircuitPath(String circuitOid)
    {
        BeanEntity circuit = store.get(TYPE, circuitOid);
        if (circuit == null)
            throw new NVServiceException("There is no circuit " + circuitOid);
        String a = circuit.getValue(PREFIX + "AEndPointEquipment");
        String z = circuit.getValue(PREFIX + "ZEndPointEquipment");
        CircuitPathDTO path = new CircuitPathDTO();
        path.setaName(name(a));
        path.setzName(name(z));
        List<String> devices = new ArrayList<String>();
        List<BeanEntity> links = new ArrayList<BeanEntity>();
        route(a, z, devices, links);
        String bandwidth = circuit.getValue(PREFIX + "Bandwidth");
        path.setForwardPath(hops(devices, links, port(circuit, "AEndPort"), port(circuit, "ZEndPort"), bandwidth));
        Collections.reverse(devices);
        Collections.reverse(links);
        path.setReturnPath(hops(devices, links, port(circuit, "ZEndPort"), port(circuit, "AEndPort"), bandwidth));
        return path;
    }

    /**
     * Finds the devices from a to z (a breadth-first search over the links) and the links between
     * them; none when they are not joined.
     */
    private void route(String a, String z, List<String> devices, List<BeanEntity> links)
    {
        if (a == null || z == null)
            return;
        Map<String, BeanEntity> reachedBy = new HashMap<String, BeanEntity>();
        Map<String, String> from = new HashMap<String, String>();
        from.put(a, null);
        LinkedList<String> next = new LinkedList<String>();
        next.add(a);
        List<BeanEntity> all = store.list("Link");
        while (!next.isEmpty() && !from.containsKey(z))
        {
            String device = next.removeFirst();
            for (BeanEntity link : all)
            {
                String other = device.equals(device(link, "A")) ? device(link, "Z")
                    : device.equals(device(link, "Z")) ? device(link, "A") : null;
                if (other != null && !from.containsKey(other))
                {
                    from.put(other, device);
                    reachedBy.put(other, link);
                    next.add(other);
                }
            }
        }
        if (!from.containsKey(z))
            return;
        for (String d = z; d != null; d = from.get(d))
        {
            devices.add(0, d);
            if (reachedBy.containsKey(d))
                links.add(0, reachedBy.get(d));
        }
    }

    /** The device at the end ("A" or "Z") of the link. */
    private static String device(BeanEntity link, String end)
    {
        String parent = link.getValue(LINK + end + "ParentOWOID");
        return parent != null ? parent : link.getValue(LINK + end + "EndPointEquipment");
    }

    /**
     * The hops over the devices, links.get(i) joining devices i and i + 1; the circuit enters the
     * first by the port in and leaves the last by the port out.
     */
    private List<CircuitDetailsDTO> hops(List<String> devices, List<BeanEntity> links, BeanEntity in, BeanEntity out,
        String bandwidth)
    {
        List<CircuitDetailsDTO> hops = new ArrayList<CircuitDetailsDTO>();
        for (int i = 0; i < devices.size(); i++)
        {
            String device = devices.get(i);
            BeanEntity inPort = i == 0 ? in : linkPort(links.get(i - 1), device);
            BeanEntity outPort = i == devices.size() - 1 ? out : linkPort(links.get(i), device);
            CircuitDetailsDTO hop = new CircuitDetailsDTO();
            hop.setDeviceOid(device);
            hop.setInInterface(value(inPort, "RedCell.Config.Port_Name"));
            hop.setInIPAddress(value(inPort, "RedCell.Config.Port_IPAddress"));
            hop.setOutInterface(value(outPort, "RedCell.Config.Port_Name"));
            hop.setOutIPAddress(value(outPort, "RedCell.Config.Port_IPAddress"));
            if (i + 1 < devices.size())
                hop.setNextHop(value(store.get(devices.get(i + 1)), "RedCell.Config.EquipmentManager_IPAddress"));
            hop.setBandwidth(bandwidth);
            hops.add(hop);
        }
        return hops;
    }

    /** The port the link ends on at the device; null when it ends on the device itself. */
    private BeanEntity linkPort(BeanEntity link, String device)
    {
        String end = device.equals(device(link, "A")) ? "A" : "Z";
        String point = link.getValue(LINK + end + "EndPointEquipment");
        return point != null && !point.equals(device) ? store.get(point) : null;
    }

    private BeanEntity port(BeanEntity circuit, String end)
    {
        String oid = circuit.getValue(PREFIX + end);
        return oid != null ? store.get(oid) : null;
    }

    private String name(String oid)
    {
        BeanEntity e = oid != null ? store.get(oid) : null;
        return e != null ? store.nameOf(e) : oid;
    }

    private static String value(BeanEntity e, String attribute)
    {
        return e != null ? e.getValue(attribute) : null;
    }
}
