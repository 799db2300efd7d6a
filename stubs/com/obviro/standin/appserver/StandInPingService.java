// Stand-in for the application server's ping service (IPingService): it sends no echo request, and says so for the address and the managed resources that have it.
package com.obviro.standin.appserver;

import com.obviro.mediation.api.IPingService;
import com.obviro.mediation.api.PingResponse;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The real server pings from its own network; the stand-in reaches no device. A ping is answered
 * with what was not sent where: the requests, the address, and the managed resources (equipment and
 * storage arrays of {@link StandInInventory}) that have that address, each noted when it has no
 * enabled ICMP management interface ({@link StandInResourceService}).
 */
public class StandInPingService implements IPingService
{
    private static final String IP = "RedCell.Config.EquipmentManager_IPAddress";
    /** The resource types that have an address, with the attribute that holds it. */
    private static final String[][] ADDRESSED = { { "EquipmentManager", IP },
        { "STORAGE-StorageArray", "STORAGE-StorageArray$$" + IP } };

    private final StandInInventory store;
    private final StandInResourceService resources;

    StandInPingService(StandInInventory store, StandInResourceService resources)
    {
        this.store = store;
        this.resources = resources;
    }

    public PingResponse pingDevice(String address, int count, int packetSize)
    {
        PingResponse response = new PingResponse();
        if (StringUtils.isBlank(address))
        {
            response.setErrorMsg("No address to ping: the resource has no IP address.");
            return response;
        }
        if (count < 1 || packetSize < 1)
        {
            response.setErrorMsg("No ping of " + count + " echo requests of " + packetSize + " bytes can be sent.");
            return response;
        }
        List<String> holders = new ArrayList<String>();
        for (String[] type : ADDRESSED)
        {
            for (BeanEntity e : store.list(type[0]))
            {
                if (address.trim().equals(e.getValue(type[1])))
                    holders.add(store.nameOf(e) + (resources.findManagementInterfaces(e.getEntityID()).contains(ProtocolType.ICMP)
                        ? "" : ", which has no enabled ICMP management interface"));
            }
        }
        response.setErrorMsg(count + " echo requests of " + packetSize + " bytes to " + address.trim()
            + (holders.isEmpty() ? " (no managed resource has this address)" : " (" + StringUtils.join(holders, "; ") + ")")
            + " were not sent: this server reaches no device.");
        return response;
    }
}
