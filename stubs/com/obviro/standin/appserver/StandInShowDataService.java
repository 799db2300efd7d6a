// Stand-in for the application server's show data service (IShowDataService): the kinds of a device's data its driver shows live, from what the store holds of the device, and shows that reach no device.
package com.obviro.standin.appserver;

import com.obviro.ddi.show.model.ShowDataType;
import com.obviro.nvsi.devicedriver.IShowDataService;
import com.obviro.nvsi.devicedriver.ShowParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device is a resource of {@link StandInInventory}, shown by its owner, the driver. The
 * stand-in's only driver, the generic SNMP one of {@link StandInClassIdentifierService}, has the
 * show data interface (the bit {@link #SHOW_DATA} of the capability mask its resources carry). It
 * offers to show, live, each kind of data the store holds of the device: one kind per type of the
 * entities related to it, as its reference tree lists them. Showing one asks the device, which
 * the stand-in does not reach, so each show answers that, and how many of the kind the store holds.
 */
public class StandInShowDataService implements IShowDataService
{
    /** The capability mask's bit of the show data interface. */
    static final long SHOW_DATA = 0x800000L;

    private static final String EQUIPMENT = "EquipmentManager";

    private final StandInInventory store;

    StandInShowDataService(StandInInventory store)
    {
        this.store = store;
    }

    public ShowParams getSupportTypes(String owner, String oid)
    {
        ShowParams p = new ShowParams();
        p.setTypes(new ArrayList<ShowDataType>());
        String problem = problem(owner, oid);
        if (problem != null)
        {
            p.setError(NVSError.create(NVSErrorType.GET_FAILED, problem));
            return p;
        }
        BeanEntity device = store.get(EQUIPMENT, oid);
        for (Map.Entry<String, Integer> kind : kinds(oid).entrySet())
        {
            ShowDataType type = new ShowDataType();
            type.setId(kind.getKey());
            type.setTitle(store.types().typeLabel(kind.getKey()));
            type.setDescription("The " + type.getTitle() + " data of " + store.nameOf(device) + " as the device gives it now ("
                + kind.getValue() + " held by the server)");
            p.getTypes().add(type);
        }
        return p;
    }

    public ShowParams getData(String owner, String oid, String typeId)
    {
        ShowParams p = new ShowParams();
        String problem = problem(owner, oid);
        if (problem == null)
        {
            Integer held = kinds(oid).get(typeId);
            String data = "The " + store.types().typeLabel(typeId) + " data of " + store.nameOf(store.get(EQUIPMENT, oid));
            problem = held == null ? data + " is not shown: the server holds none of it"
                : data + " was not shown: this server reaches no device (it holds " + held + ", as last stored)";
        }
        p.setError(NVSError.create(NVSErrorType.GET_FAILED, problem));
        return p;
    }

    /**
     * Why the owner's driver shows nothing of the device, or null when it can show.
     */
    private String problem(String owner, String oid)
    {
        BeanEntity device = oid != null ? store.get(EQUIPMENT, oid) : null;
        if (device == null)
            return "There is no device " + oid;
        if (!StandInClassIdentifierService.OWNER.equals(owner))
            return store.nameOf(device) + " is managed by no driver of this server" + (owner != null ? " (" + owner + ")" : "");
        return null;
    }

    /**
     * The types of the entities related to the device, in the store's order, each with how many.
     */
    private Map<String, Integer> kinds(String oid)
    {
        Map<String, Integer> kinds = new LinkedHashMap<String, Integer>();
        for (BeanEntity e : store.related(oid))
            kinds.put(e.getEntityType(), kinds.containsKey(e.getEntityType()) ? kinds.get(e.getEntityType()) + 1 : 1);
        return kinds;
    }
}
