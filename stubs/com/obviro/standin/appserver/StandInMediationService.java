// Stand-in for the application server's mediation service (IMediationService): mediation servers and partitions kept in memory.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.mediation.IMediationService;
import com.obviro.nvsi.inventory.mediation.UpdateParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.redcell.interfaces.equipment.discovery.NetworkAddressType;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The servers and partitions saved here, by oid; each is also a MedServer or Partition entity of
 * {@link StandInInventory}, so the DSI services list them. The stand-in reaches no mediation server:
 * a server test reports that none answered; a partition test checks its routing entries (IPv4
 * addresses, ranges or subnets) and that no other partition routes the same addresses.
 */
public class StandInMediationService implements IMediationService
{
    static final String SERVER = "MedServer";
    static final String PARTITION = "Partition";

    private final StandInInventory store;
    private final Map<String, MediationServerDTO> servers = new LinkedHashMap<String, MediationServerDTO>();
    private final Map<String, PartitionDTO> partitions = new LinkedHashMap<String, PartitionDTO>();
    private long nextToken = 1;

    StandInMediationService(StandInInventory store)
    {
        this.store = store;
    }

    public synchronized SimpleModelParams<MediationServerDTO> getAllMedServers(int maxRows)
    {
        List<MediationServerDTO> list = new ArrayList<MediationServerDTO>();
        for (MediationServerDTO s : servers.values())
        {
            if (maxRows > 0 && list.size() >= maxRows)
                break;
            if (store.get(SERVER, s.getOid()) != null)
                list.add(StandInDiscoveryService.copy(s));
        }
        return new SimpleModelParams<MediationServerDTO>(list);
    }

    /**
     * Stores the server: it needs a name and an IPv4 address, both its own, and a saved partition.
     */
    public synchronized UpdateParams<MediationServerDTO> saveMedServer(MediationServerDTO server)
    {
        UpdateParams<MediationServerDTO> p = new UpdateParams<MediationServerDTO>();
        ValidationParams unique = isMediationServerUnique(server);
        String error = unique.isError() ? unique.getMessage() : null;
        if (error == null && StandInAddresses.toLong(server.getIpAddress()) < 0)
            error = "Not an IPv4 address: " + server.getIpAddress();
        if (error == null && (server.getPartitionOID() == null || !partitions.containsKey(server.getPartitionOID())))
            error = "The server needs a partition";
        if (error != null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return p;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(SERVER);
        e.setEntityID(server.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, "MedServer_Name", DataType.STRING, server.getName().trim());
        put(e, "MedServer_IPAddress", DataType.IP, server.getIpAddress().trim());
        put(e, "MedServer_PartitionOID", DataType.STRING, server.getPartitionOID());
        put(e, "MedServer_Description", DataType.STRING, server.getDescription());
        server.setOid(store.save(e).getEntityID());
        servers.put(server.getOid(), StandInDiscoveryService.copy(server));
        p.setEntityId(server.getOid());
        p.setUpdateObject(server);
        return p;
    }

    public synchronized ReturnParams deleteMedServer(String serverOid)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        if (serverOid == null || servers.remove(serverOid) == null)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no mediation server " + serverOid));
        else
            store.delete(SERVER, serverOid);
        p.setToken("delete-medserver-" + nextToken++);
        return p;
    }

    public ReturnParams testMedServer(MediationServerDTO server)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        p.setError(NVSError.create(NVSErrorType.TRANSPORT_FAILED, "No mediation server answered at " + server.getIpAddress()));
        return p;
    }

    public synchronized ValidationParams isMediationServerUnique(MediationServerDTO server)
    {
        if (server.getName() == null || server.getName().trim().length() == 0)
            return failed("A mediation server needs a name");
        for (MediationServerDTO s : servers.values())
        {
            if (s.getOid().equals(server.getOid()) || store.get(SERVER, s.getOid()) == null)
                continue;
            if (s.getName().equalsIgnoreCase(server.getName().trim()))
                return failed("The name " + server.getName() + " is taken");
            if (server.getIpAddress() != null && server.getIpAddress().trim().equals(s.getIpAddress()))
                return failed("The address " + server.getIpAddress() + " is taken by " + s.getName());
        }
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    public synchronized SimpleModelParams<PartitionDTO> getAllPartitions(int maxRows)
    {
        List<PartitionDTO> list = new ArrayList<PartitionDTO>();
        for (PartitionDTO s : partitions.values())
        {
            if (maxRows > 0 && list.size() >= maxRows)
                break;
            if (store.get(PARTITION, s.getOid()) != null)
                list.add(StandInDiscoveryService.copy(s));
        }
        return new SimpleModelParams<PartitionDTO>(list);
    }

    /**
     * The partition one of whose routing entries holds the address; none when no partition does.
     */
    public synchronized SimpleModelParams<PartitionDTO> findPartition(String ipAddress)
    {
        List<PartitionDTO> list = new ArrayList<PartitionDTO>();
        long ip = StandInAddresses.toLong(ipAddress);
        for (PartitionDTO s : getAllPartitions(0).getModel())
        {
            if (ip >= 0 && StandInAddresses.within(ip, ranges(s)) && list.isEmpty())
                list.add(s);
        }
        return new SimpleModelParams<PartitionDTO>(list);
    }

    public synchronized UpdateParams<PartitionDTO> savePartition(PartitionDTO partition)
    {
        UpdateParams<PartitionDTO> p = new UpdateParams<PartitionDTO>();
        ValidationParams unique = isPartitionUnique(partition);
        String error = unique.isError() ? unique.getMessage() : null;
        if (error == null)
        {
            ReturnParams test = testPartition(partition);
            if (test.hasError())
                error = test.getResponse().getMessage();
        }
        if (error != null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, error));
            return p;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(PARTITION);
        e.setEntityID(partition.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, "Partition_Name", DataType.STRING, partition.getName().trim());
        put(e, "Partition_Description", DataType.STRING, partition.getDescription());
        put(e, "Partition_Domain", DataType.STRING, partition.getDomain());
        put(e, "Partition_RoutingEntries", DataType.STRING, partition.getRoutingEntries() != null ? String.join(", ", partition.getRoutingEntries()) : "");
        partition.setOid(store.save(e).getEntityID());
        partitions.put(partition.getOid(), StandInDiscoveryService.copy(partition));
        p.setEntityId(partition.getOid());
        p.setUpdateObject(partition);
        return p;
    }

    /**
     * @return an error when a mediation server still serves the partition
     */
    public synchronized ReturnParams deletePartition(String partitionOid)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        for (MediationServerDTO s : getAllMedServers(0).getModel())
        {
            if (s.getPartitionOID() != null && s.getPartitionOID().equals(partitionOid))
            {
                p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "The mediation server " + s.getName() + " serves the partition"));
                return p;
            }
        }
        if (partitionOid == null || partitions.remove(partitionOid) == null)
            p.setError(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no partition " + partitionOid));
        else
            store.delete(PARTITION, partitionOid);
        p.setToken("delete-partition-" + nextToken++);
        return p;
    }

    /**
     * Checks the routing entries and that no other partition routes one of their addresses.
     */
    public synchronized ReturnParams testPartition(PartitionDTO partition)
    {
        ReturnParams p = new ReturnParams(new ArrayList<BeanEntity>());
        try
        {
            List<long[]> mine = ranges(partition);
            for (PartitionDTO other : getAllPartitions(0).getModel())
            {
                if (other.getOid().equals(partition.getOid()))
                    continue;
                for (long[] r : ranges(other))
                {
                    for (long[] m : mine)
                    {
                        if (m[0] <= r[1] && r[0] <= m[1])
                            throw new IllegalArgumentException("The partition " + other.getName() + " routes some of the same addresses");
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            p.setError(NVSError.create(NVSErrorType.VALIDATION, e.getMessage()));
        }
        return p;
    }

    public synchronized ValidationParams isPartitionUnique(PartitionDTO partition)
    {
        if (partition.getName() == null || partition.getName().trim().length() == 0)
            return failed("A partition needs a name");
        for (PartitionDTO s : getAllPartitions(0).getModel())
        {
            if (!s.getOid().equals(partition.getOid()) && s.getName().equalsIgnoreCase(partition.getName().trim()))
                return failed("The name " + partition.getName() + " is taken");
        }
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    private static List<long[]> ranges(PartitionDTO partition)
    {
        List<long[]> ranges = new ArrayList<long[]>();
        for (String entry : partition.getRoutingEntries() != null ? partition.getRoutingEntries() : new ArrayList<String>())
        {
            if (entry != null && entry.trim().length() > 0)
                ranges.addAll(StandInAddresses.ranges(NetworkAddressType.IP_SET, entry, null));
        }
        return ranges;
    }

    static ValidationParams failed(String message)
    {
        ValidationParams p = new ValidationParams(ValidationResultType.ERROR, message);
        p.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return p;
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, type, value));
    }
}
