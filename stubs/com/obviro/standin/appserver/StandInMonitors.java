// Stand-in for the application server's monitor store: the monitor types it offers, the saved monitors and the monitors open in edit sessions.
package com.obviro.standin.appserver;

import com.obviro.nvsi.monitor.model.ACLIAttribute;
import com.obviro.nvsi.monitor.model.ACLIConfig;
import com.obviro.nvsi.monitor.model.InventoryMapping;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorCalculation;
import com.obviro.nvsi.monitor.model.MonitorConfig;
import com.obviro.nvsi.monitor.model.MonitorEntity;
import com.obviro.nvsi.monitor.model.MonitorTarget;
import com.obviro.nvsi.monitor.model.MonitorThresholdAttribute;
import com.obviro.nvsi.monitor.model.ProscanConfig;
import com.obviro.nvsi.monitor.model.SNMPConfig;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The monitors of the stand-in. A monitor is a PMMonitor entity of {@link StandInInventory} (what
 * the monitor list shows) together with its full definition, kept here: the monitor model, its SNMP
 * attributes (or its chosen attributes, or its compliance policy), calculations, the codes of its
 * attributes, thresholds and basic metric mappings. A
 * monitor is edited in a session: it is copied into the session, changed there part by part, and
 * saved back. The stand-in polls no device, so monitors collect nothing.
 */
public class StandInMonitors
{
    static final String TYPE = "PMMonitor";
    static final String PREFIX = "com.obviro.broadscope.monitor.Monitor_";
    static final String NAME = PREFIX + "Name";
    static final String DESCRIPTION = PREFIX + "Description";
    static final String MONITOR_TYPE = PREFIX + "MonitorType";
    static final String POLLING = PREFIX + "PollingIntervalSummary";
    static final String TARGET_COUNT = PREFIX + "TargetCount";
    static final String RETENTION = PREFIX + "RetentionPolicyOID";
    static final String ENABLED = PREFIX + "Enabled";
    static final String SUBSCRIPTION = PREFIX + "SubscriptionOID";
    /** The oids of monitors, and of the polling subscriptions that collect their values. */
    static final String OID_PREFIX = "com.obviro.broadscope.monitor.Monitor";
    static final String SUBSCRIPTION_PREFIX = "oware.polling.PollingSubscriptionDO";

    /** A compliance monitor watches the targets of a compliance policy. */
    static final String PROSCAN = "CM:CMMonitor";
    /** A key monitor: its targets are devices with keys (probes) chosen on them. */
    static final String RPM = "PM:RPMMonitor";
    static final String SNMP_SCALAR = "PM:SNMPScalarMonitor";
    static final String SNMP_INTERFACE = "PM:SNMPInterfaceMonitor";
    static final String SNMP_TABLE = "PM:SNMPTableMonitor";
    static final String SERVER_STATUS = "PM:ServerStatusMonitor";
    static final String KPI = "PM:KPIMonitor";
    static final String KPI_INTERFACE = "PM:KPIInterfaceMonitor";
    static final String ACLI = "AC:ACMonitor";

    /** The id a calculated attribute has: this prefix and the calculation's name. */
    static final String CALC_PREFIX = "Calc.";

    /** The monitor types the stand-in offers, by type id, with their names. */
    private static final String[][] TYPES = {
        { PROSCAN, "Compliance Monitor", "EquipmentManager RC_EquipmentGroup" },
        { RPM, "RPM Monitor", "EquipmentManager RC_EquipmentGroup" },
        { SNMP_SCALAR, "SNMP Monitor", "EquipmentManager RC_EquipmentGroup" },
        { SNMP_INTERFACE, "SNMP Interface Monitor", "EquipmentManager RC_EquipmentGroup Interface Port" },
        { SNMP_TABLE, "SNMP Table Monitor", "EquipmentManager RC_EquipmentGroup" },
        { SERVER_STATUS, "Server Status Monitor", "" },
        { KPI, "KPI Monitor", "EquipmentManager RC_EquipmentGroup" },
        { KPI_INTERFACE, "KPI Interface Monitor", "EquipmentManager RC_EquipmentGroup Interface Port" },
        { ACLI, "Adaptive CLI Monitor", "EquipmentManager RC_EquipmentGroup" },
    };

    /** One attribute a monitor collects or calculates. */
    static final class Attribute
    {
        final String id;
        final String name;
        final DataType type;
        final boolean composite;
        final boolean calculated;

        Attribute(String id, String name, DataType type, boolean composite, boolean calculated)
        {
            this.id = id;
            this.name = name;
            this.type = type;
            this.composite = composite;
            this.calculated = calculated;
        }
    }

    /** Everything a monitor is made of. */
    static final class Record implements Serializable
    {
        private static final long serialVersionUID = 1L;

        Monitor monitor;
        SNMPConfig snmp;
        /** The attributes chosen, for a type whose attributes are chosen from a list (RPM). */
        MonitorConfig config;
        /** The compliance policy of a compliance monitor. */
        ProscanConfig proscan;
        List<MonitorCalculation> calculations = new ArrayList<MonitorCalculation>();
        /** The code (a capital letter) of each collected attribute, by attribute name. */
        Map<String, String> codes = new LinkedHashMap<String, String>();
        Map<String, MonitorThresholdAttribute> thresholds = new LinkedHashMap<String, MonitorThresholdAttribute>();
        List<InventoryMapping> mappings = new ArrayList<InventoryMapping>();
        /** The KPIs a KPI monitor collects, by KPI name. */
        MonitorConfig kpi;
        /** The Adaptive CLI action an Adaptive CLI monitor runs, its input and the attributes it collects. */
        ACLIConfig acli;
    }

    private final StandInInventory store;
    /** Saved monitors by oid. */
    private final Map<String, Record> saved = new HashMap<String, Record>();
    /** Monitors being edited, by session id and then by oid. */
    private final Map<String, Map<String, Record>> sessions = new HashMap<String, Map<String, Record>>();

    StandInMonitors(StandInInventory store)
    {
        this.store = store;
    }

    StandInInventory store()
    {
        return store;
    }

    // ---- the catalogue of monitor types

    static Map<String, String> types()
    {
        Map<String, String> types = new LinkedHashMap<String, String>();
        for (String[] t : TYPES)
            types.put(t[0], t[1]);
        return types;
    }

    static String typeName(String typeId)
    {
        String name = types().get(typeId);
        return name != null ? name : typeId;
    }

    static List<String> selectionTypes(String typeId)
    {
        List<String> list = new ArrayList<String>();
        for (String[] t : TYPES)
        {
            if (t[0].equals(typeId))
            {
                for (String s : t[2].split(" "))
                {
                    if (s.length() > 0)
                        list.add(s);
                }
            }
        }
        return list;
    }

    static boolean isSnmp(String typeId)
    {
        return SNMP_SCALAR.equals(typeId) || SNMP_INTERFACE.equals(typeId) || SNMP_TABLE.equals(typeId);
    }

    /** True for the types whose attributes are of the interfaces of their targets. */
    static boolean isInterface(String typeId)
    {
        return SNMP_INTERFACE.equals(typeId) || KPI_INTERFACE.equals(typeId);
    }

    /** The port metrics the web tier's interface views ask for (bandwidth summaries, top interfaces). */
    private static final String[] PORT_METRICS = { "BWUtilPct", "BWRecvBPS", "BWXmitBPS", "PktLossPct", "Errors",
        "InErrors", "OutErrors" };

    /**
     * The KPIs a KPI monitor of the type can collect, by category and then by name: of a device its
     * basic metrics (Attributes) and the port metrics of its interfaces, a value for each interface
     * (Interfaces); of an interface the port metrics, its bandwidth and its errors.
     */
    static Map<String, Map<String, KPIDefinition>> kpis(String typeId)
    {
        Map<String, Map<String, KPIDefinition>> kpis = new LinkedHashMap<String, Map<String, KPIDefinition>>();
        boolean device = KPI.equals(typeId);
        if (device)
        {
            for (BasicMetricType t : BasicMetricType.values())
                kpi(kpis, "Attributes", t.id(), false);
        }
        for (String m : PORT_METRICS)
        {
            String id = "com.obviro.broadscope.dsi.PortPerf_" + m;
            kpi(kpis, device ? "Interfaces" : m.startsWith("BW") ? "Bandwidth" : "Errors", id, device);
        }
        return kpis;
    }

    private static void kpi(Map<String, Map<String, KPIDefinition>> kpis, String category, String name, boolean composite)
    {
        KPIDefinition d = new KPIDefinition();
        d.setName(name);
        d.setDisplayName(StandInEntityTypes.label(name));
        d.setComposite(composite);
        if (!kpis.containsKey(category))
            kpis.put(category, new LinkedHashMap<String, KPIDefinition>());
        kpis.get(category).put(name, d);
    }

    /** The KPI of the name that monitors of the type can collect, or null. */
    static KPIDefinition kpi(String typeId, String name)
    {
        for (Map<String, KPIDefinition> category : kpis(typeId).values())
        {
            if (category.containsKey(name))
                return category.get(name);
        }
        return null;
    }

    // ---- saved monitors and edit sessions

    /**
     * A new monitor of the type, open in the session under a new oid of its own until it is saved.
     */
    synchronized Record create(String sessionId, String typeId)
    {
        if (typeId == null || !types().containsKey(typeId))
            throw new NVServiceException("There is no monitor type " + typeId);
        Record r = new Record();
        r.monitor = new Monitor();
        r.monitor.setOid(store.newOid(TYPE));
        r.monitor.setTypeID(typeId);
        r.monitor.setNewMonitor(true);
        if (isSnmp(typeId))
        {
            r.snmp = new SNMPConfig();
            r.snmp.setSnmpDefs(new ArrayList<com.obviro.nvsi.monitor.model.SNMPAttribute>());
        }
        if (KPI.equals(typeId) || KPI_INTERFACE.equals(typeId))
        {
            r.kpi = new MonitorConfig();
            r.kpi.setAttributeIDs(new ArrayList<String>());
        }
        if (ACLI.equals(typeId))
        {
            r.acli = new ACLIConfig();
            r.acli.setInputParams(new ArrayList<com.obviro.transport.beans.BeanAttribute>());
            r.acli.setMetricParams(new ArrayList<ACLIAttribute>());
        }
        if (RPM.equals(typeId))
        {
            r.config = new MonitorConfig();
            r.config.setAttributeIDs(new ArrayList<String>());
        }
        if (PROSCAN.equals(typeId))
            r.proscan = new ProscanConfig();
        session(sessionId).put(r.monitor.getOid(), r);
        return r;
    }

    /**
     * A copy of a saved monitor, open in the session as a new monitor.
     */
    synchronized Record copy(String sessionId, String oid)
    {
        Record r = copy(savedRecord(oid));
        r.monitor.setOid(store.newOid(TYPE));
        r.monitor.setNewMonitor(true);
        r.monitor.setName("Copy of " + r.monitor.getName());
        session(sessionId).put(r.monitor.getOid(), r);
        return r;
    }

    /**
     * Opens the saved monitor in the session afresh.
     */
    synchronized Record open(String sessionId, String oid)
    {
        Record r = copy(savedRecord(oid));
        session(sessionId).put(oid, r);
        return r;
    }

    synchronized boolean isOpen(String sessionId, String oid)
    {
        Map<String, Record> s = sessions.get(sessionId);
        return s != null && oid != null && s.containsKey(oid);
    }

    /**
     * The monitor open in the session.
     * 
     * @throws NVServiceException when it is not open there
     */
    synchronized Record edited(String sessionId, String oid)
    {
        Map<String, Record> s = sessions.get(sessionId);
        Record r = s != null && oid != null ? s.get(oid) : null;
        if (r == null)
            throw new NVServiceException("The monitor " + oid + " is not open for editing");
        return r;
    }

    synchronized void close(String sessionId, String oid)
    {
        Map<String, Record> s = sessions.get(sessionId);
        if (s != null)
            s.remove(oid);
    }

    /**
     * The saved monitor of the oid; a monitor whose entity was deleted is gone.
     * 
     * @throws NVServiceException when there is none
     */
    synchronized Record savedRecord(String oid)
    {
        Record r = oid != null ? saved.get(oid) : null;
        if (r == null || store.get(TYPE, oid) == null)
        {
            saved.remove(oid);
            throw new NVServiceException("There is no monitor " + oid);
        }
        return r;
    }

    /**
     * The saved monitors, by oid, in the order of their entities.
     */
    synchronized Map<String, Record> savedRecords()
    {
        Map<String, Record> records = new LinkedHashMap<String, Record>();
        for (BeanEntity e : store.list(TYPE))
        {
            Record r = saved.get(e.getEntityID());
            if (r != null)
                records.put(e.getEntityID(), r);
        }
        return records;
    }

    /**
     * Stores the record as the monitor's definition and its entity: a new monitor gets the oid of
     * its new entity and is no longer new. The record is taken over as it is.
     * 
     * @return the oid
     */
    synchronized String save(Record r, long domainId)
    {
        Monitor m = r.monitor;
        boolean isNew = m.isNewMonitor() || !saved.containsKey(m.getOid());
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(isNew ? null : m.getOid());
        e.setDomainId(domainId);
        put(e, NAME, DataType.STRING, m.getName());
        put(e, DESCRIPTION, DataType.STRING, m.getDescription());
        put(e, MONITOR_TYPE, DataType.STRING, typeName(m.getTypeID()));
        put(e, POLLING, DataType.STRING, pollingSummary(m));
        put(e, TARGET_COUNT, DataType.INT, Integer.valueOf(targets(m).size()));
        put(e, RETENTION, DataType.STRING, m.getRetentionPolicy());
        // what the details of the monitor show
        put(e, PREFIX + "PollingInterval", DataType.INT, Integer.valueOf(m.getPollingInterval()));
        put(e, PREFIX + "PollingIntervalUnits", DataType.STRING, pollingSummary(m).substring(
            String.valueOf(m.getPollingInterval()).length()).trim());
        put(e, PREFIX + "EmitAvailabilityEvents", DataType.BOOL, Boolean.valueOf(m.isEmitAvailability()));
        put(e, PREFIX + "RetainAvailability", DataType.BOOL, Boolean.valueOf(m.isRetainAvailability()));
        put(e, PREFIX + "RetainPolledData", DataType.BOOL, Boolean.valueOf(m.isRetainPolled()));
        put(e, PREFIX + "RetainCalculatedData", DataType.BOOL, Boolean.valueOf(m.isRetainCalculated()));
        put(e, PREFIX + "UpdateNetworkStatus", DataType.BOOL, Boolean.valueOf(m.isUpdateStatus()));
        put(e, PREFIX + "FailCountReqForUpdate", DataType.INT, Integer.valueOf(m.getFailCount()));
        if (isNew)
            put(e, ENABLED, DataType.BOOL, Boolean.TRUE);
        String oid;
        if (isNew)
        {
            // the oids as the server's: the monitor's class, and its polling subscription
            oid = store.save(e, OID_PREFIX).getEntityID();
            update(oid, SUBSCRIPTION, DataType.STRING, SUBSCRIPTION_PREFIX + "::" + oid.substring(oid.indexOf("::") + 2));
        }
        else
            oid = store.save(e).getEntityID();
        declareDataType(r, oid);
        m.setOid(oid);
        m.setNewMonitor(false);
        m.setModified(false);
        saved.put(oid, r);
        return oid;
    }

    /**
     * The type of the values the monitor collected (the web tier lists them as entities of the type
     * {@code <monitor id>+<subscription id>}): the target, the time, and each attribute.
     */
    private void declareDataType(Record r, String oid)
    {
        String id = oid.substring(oid.indexOf("::") + 2);
        StringBuilder columns = new StringBuilder("*Target *Time:DATETIME");
        for (Attribute a : attributes(r))
            columns.append(" *").append(a.name.replaceAll("[^A-Za-z0-9_.]", "_")).append(':').append(a.type.name());
        store.types().declareType(id + "+" + id, r.monitor.getName() + " Data", "", columns.toString());
    }

    /**
     * Sets one value of the monitor's entity.
     */
    synchronized void update(String oid, String attribute, DataType type, Comparable<?> value)
    {
        BeanEntity e = new BeanEntity();
        e.setEntityType(TYPE);
        e.setEntityID(oid);
        put(e, attribute, type, value);
        store.save(e);
    }

    /**
     * Sets the retention policy of the saved monitor, in its definition and its entity.
     */
    synchronized void setRetentionPolicy(String oid, String policyOid)
    {
        Record r = savedRecord(oid);
        r.monitor.setRetentionPolicy(policyOid);
        update(oid, RETENTION, DataType.STRING, policyOid);
    }

    private static void put(BeanEntity e, String name, DataType type, Comparable<?> value)
    {
        BeanAttribute a = StandInInventory.attribute(name, type, value);
        e.getAttributes().put(name, a);
    }

    private Map<String, Record> session(String sessionId)
    {
        String key = sessionId != null ? sessionId : "";
        Map<String, Record> s = sessions.get(key);
        if (s == null)
        {
            s = new HashMap<String, Record>();
            sessions.put(key, s);
        }
        return s;
    }

    synchronized String newCalculationOid()
    {
        return store.newOid("MonitorCalculation");
    }

    // ---- what a monitor is made of

    /**
     * The distinct entities the monitor targets: its equipment, groups, filtered entities and keyed
     * targets.
     */
    static Set<String> targets(Monitor m)
    {
        Set<String> oids = new LinkedHashSet<String>();
        if (m.getEquipment() != null)
            oids.addAll(m.getEquipment());
        if (m.getGroups() != null)
            oids.addAll(m.getGroups());
        if (m.getFilters() != null)
        {
            for (MonitorEntity f : m.getFilters())
                oids.add(f.getOid());
        }
        if (m.getTargets() != null)
        {
            for (MonitorTarget t : m.getTargets())
                oids.add(t.getSubjectOID() != null ? t.getSubjectOID() : t.getEquipmentMgrOID());
        }
        oids.remove(null);
        return oids;
    }

    /**
     * "5 Minutes": the polling interval and its unit.
     */
    static String pollingSummary(Monitor m)
    {
        String unit;
        try
        {
            unit = com.obviro.nvcore.common.TimeUnit.fromIntValue(m.getPollingIntervalUnits()).getDescription();
        }
        catch (RuntimeException x)
        {
            unit = "";
        }
        return (m.getPollingInterval() + " " + unit).trim();
    }

    /**
     * The attributes the monitor collects (its SNMP attributes; the columns of a table monitor are
     * series of one attribute each; its KPIs; the enabled attributes of its Adaptive CLI action) and
     * then those it calculates. An SNMP attribute's id is its object id, a KPI's its name, an
     * Adaptive CLI attribute's its name, a calculation's {@link #CALC_PREFIX} and its name.
     */
    static List<Attribute> attributes(Record r)
    {
        List<Attribute> list = new ArrayList<Attribute>();
        if (r.snmp != null && r.snmp.getSnmpDefs() != null)
        {
            boolean table = SNMP_TABLE.equals(r.monitor.getTypeID());
            // a table monitor's list holds column attributes: read them as objects
            for (Object def : (List<?>) r.snmp.getSnmpDefs())
            {
                String oid = (String) property(def, "getOid");
                String name = (String) property(def, "getName");
                if (oid == null || name == null)
                    continue;
                list.add(new Attribute(oid, name, dataType((String) property(def, "getSyntax")), table, false));
            }
        }
        for (String id : r.kpi != null && r.kpi.getAttributeIDs() != null ? r.kpi.getAttributeIDs() : new ArrayList<String>())
        {
            KPIDefinition d = kpi(r.monitor.getTypeID(), id);
            if (d != null)
                list.add(new Attribute(id, d.getDisplayName(), DataType.DOUBLE, d.isComposite(), false));
        }
        for (ACLIAttribute a : r.acli != null && r.acli.getMetricParams() != null ? r.acli.getMetricParams()
            : new ArrayList<ACLIAttribute>())
        {
            if (a.isEnabled() && a.getName() != null)
                list.add(new Attribute(a.getName(), a.getDisplayName() != null ? a.getDisplayName() : a.getName(),
                    a.getAttrType() != null ? a.getAttrType() : DataType.DOUBLE, false, false));
        }
        for (MonitorCalculation c : r.calculations)
        {
            if (c.getName() != null && c.getName().trim().length() > 0)
                list.add(new Attribute(CALC_PREFIX + c.getName(), c.getName(), DataType.DOUBLE, false, true));
        }
        return list;
    }

    static Attribute attribute(Record r, String id)
    {
        for (Attribute a : attributes(r))
        {
            if (a.id.equals(id))
                return a;
        }
        return null;
    }

    /**
     * Whole numbers for the SNMP syntaxes that count or measure in integers; otherwise decimals.
     */
    static DataType dataType(String syntax)
    {
        String s = syntax != null ? syntax.toLowerCase() : "";
        if (s.contains("counter") || s.contains("gauge") || s.contains("integer") || s.contains("timeticks")
            || s.contains("unsigned"))
            return DataType.INT;
        if (s.contains("string") || s.contains("address") || s.contains("identifier"))
            return DataType.STRING;
        return DataType.DOUBLE;
    }

    private static Object property(Object bean, String getter)
    {
        try
        {
            return bean.getClass().getMethod(getter).invoke(bean);
        }
        catch (Exception x)
        {
            return null;
        }
    }

    /**
     * A deep copy, through serialization.
     */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T o)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
            {
                @Override
                protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    return Class.forName(desc.getName(), false, StandInMonitors.class.getClassLoader());
                }
            };
            return (T) in.readObject();
        }
        catch (Exception x)
        {
            throw new IllegalStateException("Cannot copy " + o, x);
        }
    }
}
