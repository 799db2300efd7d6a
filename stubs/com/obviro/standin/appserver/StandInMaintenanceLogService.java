// Stand-in for the application server's maintenance log service (IMaintenanceLogManagement): the maintenance logs of equipment.
package com.obviro.standin.appserver;

import com.obviro.nvsi.inventory.maintenancelog.IMaintenanceLogManagement;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceCategoryData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceLogData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceTypeData;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A log entry is kept as an entity of type {@value #TYPE} in {@link StandInInventory}, holding
 * the equipment's oid, so the equipment's details list its entries. The categories of maintenance
 * and their types are the server's own table.
 */
public class StandInMaintenanceLogService implements IMaintenanceLogManagement
{
    static final String TYPE = "RC_ServiceLog";
    static final String PREFIX = "com.obviro.redcell.inventory.equipment.ServiceLog_";

    /** Category code and name, then its types as code and name. */
    private static final String[][] CATEGORIES = {
        { "HW", "Hardware", "REPAIR", "Repair", "REPLACE", "Replacement", "INSPECT", "Inspection" },
        { "SW", "Software", "UPGRADE", "Upgrade", "PATCH", "Patch", "CONFIG", "Configuration" },
    };

    private final StandInInventory store;

    StandInMaintenanceLogService(StandInInventory store)
    {
        this.store = store;
    }

    public List<MaintenanceCategoryData> getMaintenanceLogCategories(String entityType)
    {
        List<MaintenanceCategoryData> categories = new ArrayList<MaintenanceCategoryData>();
        for (String[] c : CATEGORIES)
        {
            List<MaintenanceTypeData> types = new ArrayList<MaintenanceTypeData>();
            for (int i = 2; i + 1 < c.length; i += 2)
                types.add(new MaintenanceTypeData(c[i], c[i + 1]));
            categories.add(new MaintenanceCategoryData(c[0], c[1], types));
        }
        return categories;
    }

    public List<MaintenanceLogData> getMaintenanceLogHistory(String equipmentOid)
    {
        List<MaintenanceLogData> history = new ArrayList<MaintenanceLogData>();
        for (BeanEntity e : store.list(TYPE))
        {
            if (equipmentOid != null && equipmentOid.equals(e.getValue(PREFIX + "EquipmentOID")))
                history.add(data(e));
        }
        Collections.sort(history, new Comparator<MaintenanceLogData>()
        {
            public int compare(MaintenanceLogData a, MaintenanceLogData b)
            {
                long x = a.getServiceDate() != null ? a.getServiceDate().getTime() : 0;
                long y = b.getServiceDate() != null ? b.getServiceDate().getTime() : 0;
                return x < y ? -1 : x == y ? 0 : 1;
            }
        });
        return history;
    }

    public MaintenanceLogData getMaintenanceLogData(String logOid)
    {
        BeanEntity e = store.get(TYPE, logOid);
        return e != null ? data(e) : null;
    }

    public MaintenanceLogData createMaintenanceLog(String equipmentOid, String technician, Date serviceDate, String comments,
        String serviceCategoryCode, String serviceTypeCode, Map<String, String> attributes)
    {
        if (equipmentOid == null || store.get(equipmentOid) == null)
            throw new IllegalArgumentException("There is no equipment " + equipmentOid);
        MaintenanceLogData log = new MaintenanceLogData();
        log.setEquipmentOID(equipmentOid);
        log.setTechnician(technician);
        log.setServiceDate(serviceDate != null ? serviceDate : new Date());
        log.setComments(comments);
        log.setServiceCategoryCode(serviceCategoryCode);
        log.setServiceTypeCode(serviceTypeCode);
        return data(store.save(entity(log, null)));
    }

    public void updateMaintenanceLog(MaintenanceLogData log)
    {
        if (log == null || log.getOid() == null || store.get(TYPE, log.getOid()) == null)
            throw new IllegalArgumentException("There is no maintenance log " + (log != null ? log.getOid() : null));
        store.save(entity(log, log.getOid()));
    }

    private BeanEntity entity(MaintenanceLogData log, String oid)
    {
        String[] names = names(log.getServiceCategoryCode(), log.getServiceTypeCode());
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(oid);
        e.setDomainId(StandInCall.domainId());
        put(e, "EquipmentOID", DataType.STRING, log.getEquipmentOID());
        put(e, "Technician", DataType.STRING, log.getTechnician());
        put(e, "ServiceDate", DataType.DATETIME, log.getServiceDate());
        put(e, "Comments", DataType.STRING, log.getComments());
        put(e, "ServiceCategoryCode", DataType.STRING, log.getServiceCategoryCode());
        put(e, "ServiceCategory", DataType.STRING, names[0]);
        put(e, "ServiceTypeCode", DataType.STRING, log.getServiceTypeCode());
        put(e, "ServiceType", DataType.STRING, names[1]);
        return e;
    }

    /**
     * The names of the category and type of the codes (null for codes the table does not hold).
     */
    private static String[] names(String categoryCode, String typeCode)
    {
        for (String[] c : CATEGORIES)
        {
            if (!c[0].equals(categoryCode))
                continue;
            List<String> rest = Arrays.asList(c).subList(2, c.length);
            int i = typeCode != null ? rest.indexOf(typeCode) : -1;
            return new String[] { c[1], i >= 0 && i % 2 == 0 ? rest.get(i + 1) : null };
        }
        return new String[] { null, null };
    }

    private static void put(BeanEntity e, String name, DataType type, Object value)
    {
        e.getAttributes().put(PREFIX + name, StandInInventory.attribute(PREFIX + name, type, value));
    }

    private static MaintenanceLogData data(BeanEntity e)
    {
        MaintenanceLogData log = new MaintenanceLogData();
        log.setOid(e.getEntityID());
        log.setEquipmentOID(e.getValue(PREFIX + "EquipmentOID"));
        log.setTechnician(e.getValue(PREFIX + "Technician"));
        BeanAttribute date = e.getAttributes().get(PREFIX + "ServiceDate");
        Object typed = date != null ? date.getTypedValue() : null;
        log.setServiceDate(typed instanceof Date ? (Date) typed : null);
        log.setComments(e.getValue(PREFIX + "Comments"));
        log.setServiceCategoryCode(e.getValue(PREFIX + "ServiceCategoryCode"));
        log.setServiceCategory(e.getValue(PREFIX + "ServiceCategory"));
        log.setServiceTypeCode(e.getValue(PREFIX + "ServiceTypeCode"));
        log.setServiceType(e.getValue(PREFIX + "ServiceType"));
        return log;
    }
}
