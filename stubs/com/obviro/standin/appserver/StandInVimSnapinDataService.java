// Stand-in for the application server's VIM snap-in data service (IVimSnapinDataService): a VIM's hypervisors, reservations and capacity.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.nfv.IVimSnapinDataService;
import com.obviro.nvsi.inventory.nfv.VimMetricParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the hypervisors and VDU reservations the store holds for a VIM (their "vimOid"
 * attribute names it). The server learns both from the VIM itself; the stand-in commands no VIM,
 * so it holds only what it was given. The capacity adds up the hypervisors' free and the
 * reservations' reserved CPU, memory and disk; the stand-in knows of no use beyond them.
 */
public class StandInVimSnapinDataService implements IVimSnapinDataService
{
    static final String HYPERVISOR = "NFV-Hypervisor";
    static final String RESERVATION = "NFV-VDUReservation";
    static final String HYPERVISOR_PREFIX = "com.obviro.nfv.nfvi.inventory.HypervisorBean_";
    static final String RESERVATION_PREFIX = "com.obviro.nfv.nfvi.inventory.VduReservationBean_";

    private final StandInInventory store;

    StandInVimSnapinDataService(StandInInventory store)
    {
        this.store = store;
    }

    public VimMetricParams getVimMetrics(String vimOid)
    {
        float[] free = sum(of(HYPERVISOR, HYPERVISOR_PREFIX, vimOid), HYPERVISOR_PREFIX, "cpuFree", "memoryFree", "diskFree");
        float[] reserved = sum(of(RESERVATION, RESERVATION_PREFIX, vimOid), RESERVATION_PREFIX, "cpu", "memory", "disk");
        VimMetricParams p = new VimMetricParams();
        p.setCpu(0, free[0], reserved[0]);
        p.setMem(0, free[1], reserved[1]);
        p.setDisk(0, free[2], reserved[2]);
        return p;
    }

    public ReturnParams getVimHypervisors(String vimOid)
    {
        return new ReturnParams(of(HYPERVISOR, HYPERVISOR_PREFIX, vimOid));
    }

    public ReturnParams getVimVduReservations(String vimOid)
    {
        return new ReturnParams(of(RESERVATION, RESERVATION_PREFIX, vimOid));
    }

    private List<BeanEntity> of(String entityType, String prefix, String vimOid)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity e : store.list(entityType))
        {
            if (vimOid != null && vimOid.equals(e.getValue(prefix + "vimOid")))
                found.add(e);
        }
        return found;
    }

    private static float[] sum(List<BeanEntity> entities, String prefix, String... attributes)
    {
        float[] sums = new float[attributes.length];
        for (BeanEntity e : entities)
        {
            for (int i = 0; i < attributes.length; i++)
            {
                String v = e.getValue(prefix + attributes[i]);
                try
                {
                    sums[i] += v != null && v.length() > 0 ? Float.parseFloat(v) : 0;
                }
                catch (NumberFormatException x)
                {
                    // a value that is no number adds nothing
                }
            }
        }
        return sums;
    }
}
