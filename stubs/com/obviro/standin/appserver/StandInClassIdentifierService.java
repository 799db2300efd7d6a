// Stand-in for the application server's class identifier service (IClassIdentifierService): the equipment models its drivers define.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The models (class identifiers) of the drivers the stand-in holds: only its generic SNMP driver,
 * which manages equipment of any make as a router, a switch or a server. It offers its models for
 * the "Generic" vendor and for every vendor of the store (the Vendor entities made through the
 * program). A new managed resource is created for one of them; the resource takes the vendor,
 * common type and model of the one chosen, and the driver as its owner.
 */
public class StandInClassIdentifierService implements IClassIdentifierService
{
    static final String ATTRIBUTE = "ClassIdentifier";
    private static final String PREFIX = "ClassIdentifier::";
    private static final String GENERIC = "Generic";
    private static final String VENDOR_ID = "RedCell.Config.Vendor_VendorID";
    /** The driver's owner code, which the resources made for its models carry as their owner. */
    static final String OWNER = "GenericSNMP";
    static final String DRIVER_NAME = "Generic SNMP";

    private static final String[][] DRIVER = {
        // common type, model
        { "Router", "SNMP Router" },
        { "Switch", "SNMP Switch" },
        { "Server", "SNMP Server" },
    };

    private final StandInInventory store;

    /**
     * The driver's model names.
     */
    static List<String> driverModels()
    {
        List<String> names = new ArrayList<String>();
        for (String[] d : DRIVER)
            names.add(d[1]);
        return names;
    }

    StandInClassIdentifierService(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * The models of every vendor: the driver's models each under its vendor.
     */
    private List<ClassIdentifierDTO> models()
    {
        Set<String> vendors = new TreeSet<String>();
        vendors.add(GENERIC);
        for (BeanEntity vendor : store.list("Vendor"))
        {
            String id = vendor.getValue(VENDOR_ID);
            if (id != null && id.trim().length() > 0)
                vendors.add(id.trim());
        }
        List<ClassIdentifierDTO> models = new ArrayList<ClassIdentifierDTO>();
        for (String vendor : vendors)
        {
            for (String[] d : DRIVER)
                models.add(new ClassIdentifierDTO(PREFIX + vendor + "/" + d[0] + "/" + d[1], vendor, d[0], d[1]));
        }
        return models;
    }

    /**
     * Vendor, then common type, then model name to its class identifier, each level sorted.
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Map<String, Map>> getVendorModelHierarchy()
    {
        Map<String, Map<String, Map>> byVendor = new TreeMap<String, Map<String, Map>>();
        for (ClassIdentifierDTO m : models())
        {
            Map<String, Map> byType = byVendor.get(m.getVendor());
            if (byType == null)
            {
                byType = new TreeMap<String, Map>();
                byVendor.put(m.getVendor(), byType);
            }
            @SuppressWarnings("unchecked")
            Map<String, ClassIdentifierDTO> byModel = byType.get(m.getCommonType());
            if (byModel == null)
            {
                byModel = new TreeMap<String, ClassIdentifierDTO>();
                byType.put(m.getCommonType(), byModel);
            }
            byModel.put(m.getModel(), m);
        }
        return byVendor;
    }

    /**
     * The class identifier of the oid, or null.
     */
    ClassIdentifierDTO get(String oid)
    {
        for (ClassIdentifierDTO m : models())
        {
            if (m.getOid().equals(oid))
                return m;
        }
        return null;
    }
}
