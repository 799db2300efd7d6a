// Stand-in for the application server's storage service (IStorageService): the capacities and disk groups of storage arrays, from the arrays and their disk groups and virtual disks in the store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.storage.IStorageService;
import com.obviro.nvsi.inventory.storage.model.CapacityResultParams;
import com.obviro.nvsi.inventory.storage.model.DiskGroupsResultParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from the storage arrays of {@link StandInInventory}, the disk groups (raid groups) that
 * name an array as theirs and the virtual disks that name a disk group as theirs; the server learns
 * them from the arrays, the stand-in holds only what it was given. Capacities are in GB: the
 * array's total capacity, assigned to its disk groups (their capacities) or not, what is assigned
 * allocated to virtual disks or free, and what is allocated exposed to hosts (mapped and masked) or
 * not: unmapped or, mapped, unmasked.
 */
public class StandInStorageService implements IStorageService
{
    static final String ARRAY = "STORAGE-StorageArray";
    static final String GROUP = "STORAGE-StorageRaidGroup";
    static final String DISK = "STORAGE-StorageVirtualDisk";
    static final String GROUP_PREFIX = GROUP + "_";
    static final String DISK_PREFIX = DISK + "_";

    private final StandInInventory store;

    StandInStorageService(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * The figures of each stored array of the oids, and under "TOTAL" their sums; an error when
     * none of them is stored.
     */
    public CapacityResultParams getArrayCapacities(List<String> storageArrayOids)
    {
        CapacityResultParams result = new CapacityResultParams();
        Map<String, Map<String, Float>> data = new HashMap<String, Map<String, Float>>();
        Map<String, Float> total = new LinkedHashMap<String, Float>();
        for (String oid : arrays(storageArrayOids))
        {
            Map<String, Float> figures = capacities(store.get(ARRAY, oid));
            data.put(oid, figures);
            for (Map.Entry<String, Float> f : figures.entrySet())
                total.put(f.getKey(), (total.containsKey(f.getKey()) ? total.get(f.getKey()) : 0f) + f.getValue());
        }
        if (data.isEmpty())
            result.setError(NVSError.create(NVSErrorType.NORESULTS, "There is no storage array " + storageArrayOids));
        else
        {
            data.put(CapacityResultParams.TOTAL, total);
            result.setCapacityData(data);
        }
        return result;
    }

    /**
     * The disk groups of each stored array of the oids, by name: the group's RAID type and the
     * names of its virtual disks.
     */
    public DiskGroupsResultParams getArrayDiskGroupsAndVirtualDisks(List<String> storageArrayOids)
    {
        DiskGroupsResultParams result = new DiskGroupsResultParams();
        Map<String, Object> info = new HashMap<String, Object>();
        for (String oid : arrays(storageArrayOids))
        {
            Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
            for (BeanEntity g : under(GROUP, GROUP_PREFIX + "StorageArrayOID", oid))
            {
                ArrayList<String> disks = new ArrayList<String>();
                for (BeanEntity d : under(DISK, DISK_PREFIX + "RaidGroupOID", g.getEntityID()))
                    disks.add(store.nameOf(d));
                Map<String, Object> group = new HashMap<String, Object>();
                group.put("RAID Type", g.getValue(GROUP_PREFIX + "RAIDType"));
                group.put("Virtual Disks", disks);
                groups.put(store.nameOf(g), group);
            }
            if (!groups.isEmpty())
                info.put(oid, groups);
        }
        result.setDiskGroupsInfo(info);
        return result;
    }

    /**
     * The oids of the stored arrays among those asked for.
     */
    private List<String> arrays(List<String> oids)
    {
        List<String> found = new ArrayList<String>();
        for (String oid : oids != null ? oids : new ArrayList<String>())
        {
            if (store.get(ARRAY, oid) != null)
                found.add(oid);
        }
        return found;
    }

    private Map<String, Float> capacities(BeanEntity array)
    {
        float total = number(array, ARRAY + "_TotalCapacity");
        float assigned = 0, allocated = 0, exposed = 0, unmapped = 0, unmasked = 0;
        for (BeanEntity g : under(GROUP, GROUP_PREFIX + "StorageArrayOID", array.getEntityID()))
        {
            assigned += number(g, GROUP_PREFIX + "Capacity");
            for (BeanEntity d : under(DISK, DISK_PREFIX + "RaidGroupOID", g.getEntityID()))
            {
                float size = number(d, DISK_PREFIX + "Capacity");
                allocated += size;
                if (!"true".equals(d.getValue(DISK_PREFIX + "Mapped")))
                    unmapped += size;
                else if (!"true".equals(d.getValue(DISK_PREFIX + "Masked")))
                    unmasked += size;
                else
                    exposed += size;
            }
        }
        Map<String, Float> figures = new LinkedHashMap<String, Float>();
        figures.put("TOTAL", total);
        figures.put("ASSIGNED CAPACITY", assigned);
        figures.put("UNASSIGNED CAPACITY", total - assigned);
        figures.put("ALLOCATED CAPACITY", allocated);
        figures.put("FREE CAPACITY", assigned - allocated);
        figures.put("EXPOSED CAPACITY", exposed);
        figures.put("UNEXPOSED CAPACITY", unmapped + unmasked);
        figures.put("UNMAPPED CAPACITY", unmapped);
        // the name the web tier reads the unmasked capacity by
        figures.put("UNMASKED CAPCAITY", unmasked);
        return figures;
    }

    /**
     * The entities of the type whose attribute names the oid.
     */
    private List<BeanEntity> under(String entityType, String attribute, String oid)
    {
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity e : store.list(entityType))
        {
            if (oid.equals(e.getValue(attribute)))
                found.add(e);
        }
        return found;
    }

    private static float number(BeanEntity e, String attribute)
    {
        String v = e.getValue(attribute);
        try
        {
            return v != null && v.trim().length() > 0 ? Float.parseFloat(v.trim()) : 0;
        }
        catch (NumberFormatException x)
        {
            // a value that is no number counts nothing
            return 0;
        }
    }
}
