// Stand-in for the application server's class identifier service (IClassIdentifierService): the equipment models its drivers define.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The models (class identifiers) of the drivers the stand-in holds: only its generic SNMP driver,
 * which manages equipment of any make as a router, a switch or a server. A new managed resource is
 * created for one of them; {@link #apply} gives it the vendor, common type and model of the one
 * chosen.
 */
public class StandInClassIdentifierService implements IClassIdentifierService
{
    static final String ATTRIBUTE = "ClassIdentifier";

    private static final String[][] DRIVERS = {
        // vendor, common type, model
        { "Generic", "Router", "SNMP Router" },
        { "Generic", "Switch", "SNMP Switch" },
        { "Generic", "Server", "SNMP Server" },
    };

    private final List<ClassIdentifierDTO> models = new ArrayList<ClassIdentifierDTO>();

    StandInClassIdentifierService()
    {
        for (String[] d : DRIVERS)
            models.add(new ClassIdentifierDTO("ClassIdentifier::" + d[0] + "/" + d[1] + "/" + d[2], d[0], d[1], d[2]));
    }

    /**
     * Vendor, then common type, then model name to its class identifier, each level sorted.
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Map<String, Map>> getVendorModelHierarchy()
    {
        Map<String, Map<String, Map>> byVendor = new TreeMap<String, Map<String, Map>>();
        for (ClassIdentifierDTO m : models)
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
            byModel.put(m.getModel(), copy(m));
        }
        return byVendor;
    }

    /**
     * The class identifier of the oid, or null.
     */
    ClassIdentifierDTO get(String oid)
    {
        for (ClassIdentifierDTO m : models)
        {
            if (m.getOid().equals(oid))
                return copy(m);
        }
        return null;
    }

    private static ClassIdentifierDTO copy(ClassIdentifierDTO m)
    {
        return new ClassIdentifierDTO(m.getOid(), m.getVendor(), m.getCommonType(), m.getModel());
    }
}
