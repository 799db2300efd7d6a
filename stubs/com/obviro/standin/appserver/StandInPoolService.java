// Stand-in for the application server's pool service (IPoolService): the life of the subnets held in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.pool.IPoolService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.pool.domain.vo.PoolScope;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a subnet of the store between its states (the labels of its SubnetStatus): Available
 * (allocate, reserve, split), Allocated (free), Free (recover) and Reserved (unreserve). Splitting
 * an IPv4 subnet halves it: it keeps the lower half and a new subnet takes the upper one. A step
 * the subnet's state does not allow is answered with an error and changes nothing. Pool
 * definitions are the PoolDefinition entities of the store (they come in with the service
 * import), of a scope code (the PoolScope's position; 1 is the system scope) and a style code.
 * A pool's use is worked out from its allocations whenever an allocation or a pool is saved or an
 * allocation deleted. Allocation syncs are not served.
 */
public class StandInPoolService implements IPoolService
{
    static final String SUBNET = "Subnet";
    static final String PREFIX = "com.obviro.redcell.pool.SubnetPool_";
    static final String STATUS = PREFIX + "SubnetStatus";
    static final String AVAILABLE = "Available";
    static final String FREE = "Free";
    static final String ALLOCATED = "Allocated";
    static final String RESERVED = "Reserved";
    static final String DEFINITION = "PoolDefinition";
    static final String POOL = "Pool";
    static final String ALLOCATION = "Allocation";

    private final StandInInventory store;

    StandInPoolService(StandInInventory store)
    {
        this.store = store;
    }

    public List<BeanEntity> findPoolDefinitions(PoolScope scope)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity def : store.list(DEFINITION))
        {
            if (scope != null && String.valueOf(scope.ordinal()).equals(def.getValue(DEFINITION + "_Scope")))
                found.add(def);
        }
        return found;
    }

    /**
     * Sets each pool's use from its allocations: the number of them, and the share of its capacity
     * (its size when unlimited, else its maximum of allocations) used and free. A pool is saved
     * only when its use changed, so the saves this makes end here.
     */
    static void usage(StandInInventory store)
    {
        for (BeanEntity pool : store.list(POOL))
        {
            long used = 0;
            for (BeanEntity allocation : store.list(ALLOCATION))
            {
                if (pool.getEntityID().equals(allocation.getValue(ALLOCATION + "_PoolOID")))
                    used++;
            }
            Object capacity = pool.getTypedValue(Boolean.TRUE.equals(pool.getTypedValue(POOL + "_Unlimited"))
                ? POOL + "_Size" : POOL + "_MaxAlloc");
            Integer percent = capacity instanceof Number && ((Number) capacity).longValue() > 0
                ? Integer.valueOf((int) (used * 100 / ((Number) capacity).longValue())) : null;
            if (String.valueOf(used).equals(pool.getValue(POOL + "_Used"))
                && String.valueOf(percent).equals(String.valueOf(pool.getValue(POOL + "_PercentUsed"))))
                continue;
            BeanEntity change = new BeanEntity();
            change.setEntityType(POOL);
            change.setEntityID(pool.getEntityID());
            change.getAttributes().put(POOL + "_Used", StandInInventory.attribute(POOL + "_Used", DataType.LONG, used));
            change.getAttributes().put(POOL + "_PercentUsed", StandInInventory.attribute(POOL + "_PercentUsed", DataType.INT, percent));
            change.getAttributes().put(POOL + "_PercentFree", StandInInventory.attribute(POOL + "_PercentFree", DataType.INT,
                percent != null ? Integer.valueOf(100 - percent) : null));
            store.save(change);
        }
    }

    public String syncAllocations(List<String> serviceOids)
    {
        throw new UnsupportedOperationException("not served by the stand-in");
    }

    public ReturnParams allocateSubnet(String subnetOid)
    {
        return move(subnetOid, AVAILABLE, ALLOCATED);
    }

    public ReturnParams reserveSubnet(String subnetOid)
    {
        return move(subnetOid, AVAILABLE, RESERVED);
    }

    public ReturnParams unReserveSubnet(String subnetOid)
    {
        return move(subnetOid, RESERVED, AVAILABLE);
    }

    public ReturnParams freeSubnet(String subnetOid)
    {
        return move(subnetOid, ALLOCATED, FREE);
    }

    public ReturnParams recoverSubnet(String subnetOid)
    {
        return move(subnetOid, FREE, AVAILABLE);
    }

    public synchronized ReturnParams unassignSubnet(String subnetOid)
    {
        BeanEntity subnet = store.get(SUBNET, subnetOid);
        if (subnet == null)
            return error("There is no subnet " + subnetOid);
        set(subnet, PREFIX + "CustomerID", DataType.STRING, null);
        return new ReturnParams();
    }

    /**
     * Halves an available IPv4 subnet whose mask is under 31 bits.
     */
    public synchronized ReturnParams splitSubnet(String subnetOid)
    {
        BeanEntity subnet = store.get(SUBNET, subnetOid);
        if (subnet == null)
            return error("There is no subnet " + subnetOid);
        if (!AVAILABLE.equals(subnet.getValue(STATUS)))
            return error("Only an available subnet can be split");
        String id = subnet.getValue(PREFIX + "SubnetID");
        String network = id != null && id.indexOf('/') > -1 ? id.substring(0, id.indexOf('/')) : id;
        Integer mask = mask(subnet, id);
        long address = StandInAddresses.toLong(network);
        if (mask == null || address < 0)
            return error("The subnet " + id + " is no IPv4 network with a mask");
        if (mask >= 31)
            return error("A /" + mask + " subnet cannot be split");
        int half = mask + 1;
        long upper = address + (1L << (32 - half));
        set(subnet, PREFIX + "MaskSize", DataType.INT, half);
        set(subnet, PREFIX + "SubnetID", DataType.IP, dotted(address));
        BeanEntity other = new BeanEntity();
        other.setEntityType(SUBNET);
        other.setDomainId(subnet.getDomainId());
        for (String name : store.types().attributeNames(SUBNET))
        {
            if (subnet.getAttributes().containsKey(name))
                other.getAttributes().put(name, StandInInventory.attribute(name, store.types().dataType(SUBNET, name),
                    subnet.getAttributes().get(name).getTypedValue()));
        }
        other.getAttributes().put(PREFIX + "SubnetID",
            StandInInventory.attribute(PREFIX + "SubnetID", DataType.IP, dotted(upper)));
        other.getAttributes().put(PREFIX + "MaskSize", StandInInventory.attribute(PREFIX + "MaskSize", DataType.INT, half));
        store.save(other);
        return new ReturnParams();
    }

    private synchronized ReturnParams move(String subnetOid, String from, String to)
    {
        BeanEntity subnet = store.get(SUBNET, subnetOid);
        if (subnet == null)
            return error("There is no subnet " + subnetOid);
        String status = subnet.getValue(STATUS);
        if (!from.equals(status))
            return error("The subnet is " + (status != null ? status : "without a status") + ", not " + from);
        set(subnet, STATUS, DataType.STRING, to);
        return new ReturnParams();
    }

    private void set(BeanEntity subnet, String name, DataType type, Object value)
    {
        BeanEntity change = new BeanEntity();
        change.setEntityType(SUBNET);
        change.setEntityID(subnet.getEntityID());
        change.getAttributes().put(name, StandInInventory.attribute(name, type, value));
        store.save(change);
    }

    private static Integer mask(BeanEntity subnet, String id)
    {
        String m = subnet.getValue(PREFIX + "MaskSize");
        if ((m == null || m.length() == 0) && id != null && id.indexOf('/') > -1)
            m = id.substring(id.indexOf('/') + 1);
        try
        {
            int bits = Integer.parseInt(m.trim());
            return bits >= 0 && bits <= 32 ? bits : null;
        }
        catch (RuntimeException x)
        {
            return null;
        }
    }

    private static String dotted(long address)
    {
        return (address >> 24 & 255) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
    }

    private static ReturnParams error(String message)
    {
        ReturnParams p = new ReturnParams();
        p.setError(NVSError.create(NVSErrorType.ERROR, message));
        return p;
    }
}
