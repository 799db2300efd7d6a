// Stand-in for the application server's monitor editor (IMonitorEditService): monitors edited in sessions and saved in the stand-in's monitor store.
package com.obviro.standin.appserver;

import com.obviro.broadscope.pmi.monitor.qos.QOSConfig;
import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.ACLIAttribute;
import com.obviro.nvsi.monitor.model.ACLIConfig;
import com.obviro.nvsi.monitor.model.InventoryMapping;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorCalculation;
import com.obviro.nvsi.monitor.model.MonitorCondition;
import com.obviro.nvsi.monitor.model.MonitorConfig;
import com.obviro.nvsi.monitor.model.MonitorThresholdAttribute;
import com.obviro.nvsi.monitor.model.ProscanConfig;
import com.obviro.nvsi.monitor.model.QOSConfiguration;
import com.obviro.nvsi.monitor.model.SNMPAttribute;
import com.obviro.nvsi.monitor.model.SNMPColumnAttribute;
import com.obviro.nvsi.monitor.model.SNMPConfig;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.standin.appserver.StandInMonitors.Attribute;
import com.obviro.standin.appserver.StandInMonitors.Record;
import com.obviro.transport.beans.AttributeConstraints;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the monitors of {@link StandInMonitors}. The monitor types offered are those the store
 * names (SNMP scalar, interface and table monitors, the server status monitor, KPI and Adaptive CLI
 * monitors, the compliance monitor and the RPM key monitor); the methods of the other types' editors
 * (QOS) are not served. No MIB is loaded, so looking up an object id finds nothing; no device is
 * reached, so browsing a device's keys finds none; there are no templates.
 */
public class StandInMonitorEditService implements IMonitorEditService
{
    private static final String NOT_SERVED = "not served by the stand-in";
    /** A code: one capital letter standing alone in a formula. */
    private static final Pattern CODE = Pattern.compile("(?<![A-Za-z0-9_.])([A-Z])(?![A-Za-z0-9_])");
    private static final Pattern FORMULA = Pattern.compile("[A-Z0-9.+\\-*/()% \\t]+");

    private final StandInMonitors monitors;
    /** The compliance policies a compliance monitor watches. */
    private final StandInChangeMgmtService compliance;

    StandInMonitorEditService(StandInMonitors monitors, StandInChangeMgmtService compliance)
    {
        this.monitors = monitors;
        this.compliance = compliance;
    }

    // ---- monitors

    public Map<String, String> getMonitorTypes()
    {
        return StandInMonitors.types();
    }

    public Map<String, String> getMonitorTemplates()
    {
        return new LinkedHashMap<String, String>();
    }

    public SimpleModelParams<Monitor> newMonitor(String sessionId, String typeId)
    {
        try
        {
            return model(monitors.create(sessionId, typeId).monitor);
        }
        catch (NVServiceException x)
        {
            return failed(NVSErrorType.CREATE_FAILED, x.getMessage());
        }
    }

    public SimpleModelParams<Monitor> copyMonitor(String sessionId, String monitorOid)
    {
        try
        {
            return model(monitors.copy(sessionId, monitorOid).monitor);
        }
        catch (NVServiceException x)
        {
            return failed(NVSErrorType.GET_FAILED, x.getMessage());
        }
    }

    public SimpleModelParams<Monitor> getMonitor(String sessionId, String monitorOid)
    {
        try
        {
            return model(monitors.open(sessionId, monitorOid).monitor);
        }
        catch (NVServiceException x)
        {
            return failed(NVSErrorType.GET_FAILED, x.getMessage());
        }
    }

    public boolean monitorInCache(String sessionId, String monitorOid)
    {
        return monitors.isOpen(sessionId, monitorOid);
    }

    /**
     * Saves the monitor as the editor gives it, with the parts edited in the session: it needs a
     * name no other monitor has, and its calculations must be valid.
     */
    public ModificationParams saveMonitor(String sessionId, Monitor monitor, AbstractPresentation<?> presentation)
    {
        ModificationParams result = new ModificationParams();
        synchronized (monitors)
        {
            Record r;
            try
            {
                r = monitors.edited(sessionId, monitor.getOid());
            }
            catch (NVServiceException x)
            {
                result.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
                return result;
            }
            String name = monitor.getName() != null ? monitor.getName().trim() : "";
            if (name.length() == 0)
            {
                result.setError(NVSError.create(NVSErrorType.VALIDATION, "A monitor needs a name"));
                return result;
            }
            for (BeanEntity e : monitors.store().list(StandInMonitors.TYPE))
            {
                if (name.equalsIgnoreCase(e.getValue(StandInMonitors.NAME)) && !e.getEntityID().equals(monitor.getOid()))
                {
                    result.setError(NVSError.create(NVSErrorType.VALIDATION, "The monitor name " + name + " is taken"));
                    return result;
                }
            }
            String error = invalidCalculation(r);
            if (error != null)
            {
                result.setError(NVSError.create(NVSErrorType.VALIDATION, error));
                return result;
            }
            monitor.setName(name);
            monitor.setTypeID(r.monitor.getTypeID());
            r.monitor = monitor;
            String oldOid = monitor.getOid();
            String oid = monitors.save(r, StandInCall.domainId());
            monitors.close(sessionId, oldOid);
            result.setEntityId(oid);
        }
        return result;
    }

    public AbstractPresentation<?> getWorkerConfigFormPresentation(String sessionId, String monitorOid)
    {
        // the types offered have no settings of their own beyond their editors
        return null;
    }

    public List<String> getSelectionEntityTypes(String sessionId, String monitorOid)
    {
        return StandInMonitors.selectionTypes(monitors.edited(sessionId, monitorOid).monitor.getTypeID());
    }

    /**
     * The monitor's data as an entity type: one attribute for each attribute it collects or
     * calculates; none (null) for a monitor with no such attribute yet.
     */
    public BeanInfo getBeanInfo(String sessionId, String monitorOid, boolean includeInherited)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (StandInMonitors.attributes(r).isEmpty())
            return null;
        BeanInfo info = new BeanInfo();
        info.setEntityType(StandInMonitors.TYPE + "Data");
        info.setName(r.monitor.getName() != null ? r.monitor.getName() : StandInMonitors.typeName(r.monitor.getTypeID()));
        info.setDescription(info.getName());
        Map<String, AttributeInfo> attributes = new LinkedHashMap<String, AttributeInfo>();
        for (Attribute a : StandInMonitors.attributes(r))
        {
            AttributeInfo ai = new AttributeInfo(a.id);
            ai.setName(a.name);
            ai.setType(a.type);
            ai.setConstraints(new AttributeConstraints(null, StandInEntityTypes.filterOperators(a.type)));
            attributes.put(a.id, ai);
        }
        info.setAttributes(attributes);
        return info;
    }

    public SimpleModelParams<MonitorCondition> copyCondition(MonitorCondition condition)
    {
        MonitorCondition copy = StandInMonitors.copy(condition);
        return model(copy);
    }

    // ---- targets

    /**
     * The keys (probes) a device has are read from the device, which the stand-in does not reach:
     * there are none to choose from.
     */
    public SimpleModelParams<String> browseKeys(List<String> entityOids, String keyType)
    {
        return new SimpleModelParams<String>(new ArrayList<String>());
    }

    /**
     * The domain of the entity; 0 when the store has no such entity.
     */
    public long getDefaultDomainID(String entityOid)
    {
        BeanEntity e = entityOid != null ? monitors.store().get(entityOid) : null;
        return e != null ? e.getDomainId() : 0;
    }

    // ---- attributes of the monitor types

    /**
     * The attributes chosen for the monitor, less those it no longer has.
     */
    public SimpleModelParams<MonitorConfig> getMonitorConfig(String sessionId, String monitorOid, String monitorType)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.config == null)
            return failed(NVSErrorType.NOT_SUPPORTED, "A " + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no attributes to choose");
        MonitorConfig config = StandInMonitors.copy(r.config);
        for (Iterator<String> it = config.getAttributeIDs().iterator(); it.hasNext();)
        {
            if (StandInMonitors.attribute(r, it.next()) == null)
                it.remove();
        }
        return model(config);
    }

    /**
     * Takes the chosen attributes over; each is an attribute of the monitor.
     */
    public BaseOutParams updateMonitorConfig(String sessionId, String monitorOid, String monitorType, MonitorConfig config)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.config == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.NOT_SUPPORTED, "A "
                + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no attributes to choose"));
        List<String> ids = new ArrayList<String>();
        for (String id : config != null && config.getAttributeIDs() != null ? config.getAttributeIDs() : Collections.<String> emptyList())
        {
            if (StandInMonitors.attribute(r, id) == null)
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "The monitor has no attribute " + id));
            ids.add(id);
        }
        r.config.setAttributeIDs(ids);
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    public Map<String, String> getMonitorAttrMap(String sessionId, String monitorOid, String monitorType)
    {
        return getAttrNames(sessionId, monitorOid);
    }

    public SimpleModelParams<MonitorConfig> getKPIConfig(String sessionId, String monitorOid)
    {
        Record r;
        try
        {
            r = monitors.edited(sessionId, monitorOid);
        }
        catch (NVServiceException x)
        {
            return failed(NVSErrorType.GET_FAILED, x.getMessage());
        }
        if (r.kpi == null)
            return failed(NVSErrorType.NOT_SUPPORTED, "A " + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no KPIs");
        return model(StandInMonitors.copy(r.kpi));
    }

    /**
     * Takes the KPIs over, once each; each must be one the monitor's type can collect.
     */
    public BaseOutParams updateKPIConfig(String sessionId, String monitorOid, MonitorConfig config)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.kpi == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.NOT_SUPPORTED, "A "
                + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no KPIs"));
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : config != null && config.getAttributeIDs() != null ? config.getAttributeIDs() : new ArrayList<String>())
        {
            if (StandInMonitors.kpi(r.monitor.getTypeID(), id) == null)
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "A "
                    + StandInMonitors.typeName(r.monitor.getTypeID()) + " collects no KPI " + id));
            ids.add(id);
        }
        r.kpi.setAttributeIDs(new ArrayList<String>(ids));
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    public Map<String, Map<String, KPIDefinition>> getAvailableKPIs()
    {
        return StandInMonitors.kpis(StandInMonitors.KPI);
    }

    public Map<String, Map<String, KPIDefinition>> getAvailableInterfaceKPIs()
    {
        return StandInMonitors.kpis(StandInMonitors.KPI_INTERFACE);
    }

    public Map<String, Map<String, KPIDefinition>> getAvailableKPIsForMonitor(String monitorType)
    {
        return new LinkedHashMap<String, Map<String, KPIDefinition>>();
    }

    public SimpleModelParams<SNMPConfig> getSNMPConfig(String sessionId, String monitorOid)
    {
        Record r;
        try
        {
            r = monitors.edited(sessionId, monitorOid);
        }
        catch (NVServiceException x)
        {
            return failed(NVSErrorType.GET_FAILED, x.getMessage());
        }
        if (r.snmp == null)
            return failed(NVSErrorType.NOT_SUPPORTED, "A " + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no SNMP attributes");
        SNMPConfig config = StandInMonitors.copy(r.snmp);
        config.setRetainAvailability(r.monitor.isRetainAvailability());
        return model(config);
    }

    /**
     * Takes the SNMP attributes over; each needs a name and an object id, and names are unique.
     */
    public BaseOutParams updateSNMPConfig(String sessionId, String monitorOid, SNMPConfig config)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.snmp == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.NOT_SUPPORTED, "A "
                + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no SNMP attributes"));
        Set<String> names = new HashSet<String>();
        List<?> defs = config.getSnmpDefs() != null ? config.getSnmpDefs() : Collections.emptyList();
        for (Object def : defs)
        {
            String name = def instanceof SNMPAttribute ? ((SNMPAttribute) def).getName()
                : def instanceof SNMPColumnAttribute ? ((SNMPColumnAttribute) def).getName() : null;
            String oid = def instanceof SNMPAttribute ? ((SNMPAttribute) def).getOid()
                : def instanceof SNMPColumnAttribute ? ((SNMPColumnAttribute) def).getOid() : null;
            if (name == null || name.trim().length() == 0 || oid == null || oid.trim().length() == 0)
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "An SNMP attribute needs a name and an object id"));
            if (!names.add(name.trim().toLowerCase()))
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "There are two SNMP attributes named " + name));
        }
        r.snmp = StandInMonitors.copy(config);
        r.monitor.setRetainAvailability(config.isRetainAvailability());
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    /**
     * No MIB is loaded in the stand-in: no object id is known.
     */
    public SNMPAttribute findSNMPAttribute(String oid)
    {
        return null;
    }

    public SNMPColumnAttribute findSNMPColumnAttribute(String oid)
    {
        return null;
    }

    /**
     * A column needs a name and an object id (numbers and dots).
     */
    public SimpleModelParams<SNMPColumnAttribute> validateSNMPColumnAttr(SNMPColumnAttribute attribute, boolean isNew)
    {
        if (attribute == null || StringUtils.isBlank(attribute.getName()))
            return failed(NVSErrorType.VALIDATION, "A column needs a name");
        if (StringUtils.isBlank(attribute.getOid()) || !attribute.getOid().trim().matches("\\.?[0-9]+(\\.[0-9]+)*"))
            return failed(NVSErrorType.VALIDATION, "The object id of " + attribute.getName() + " is not an object id: "
                + attribute.getOid());
        attribute.setName(attribute.getName().trim());
        attribute.setOid(attribute.getOid().trim());
        return model(attribute);
    }

    public SimpleModelParams<ACLIConfig> getACLIConfig(String sessionId, String monitorOid)
    {
        Record r;
        try
        {
            r = monitors.edited(sessionId, monitorOid);
        }
        catch (NVServiceException x)
        {
            return failed(NVSErrorType.GET_FAILED, x.getMessage());
        }
        if (r.acli == null)
            return failed(NVSErrorType.NOT_SUPPORTED, "A " + StandInMonitors.typeName(r.monitor.getTypeID()) + " runs no Adaptive CLI action");
        return model(StandInMonitors.copy(r.acli));
    }

    /**
     * Takes the Adaptive CLI action over (none, or an Adaptive CLI action of the store), with its
     * input and the attributes, whose names are unique.
     */
    public BaseOutParams updateACLIConfig(String sessionId, String monitorOid, ACLIConfig config)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.acli == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.NOT_SUPPORTED, "A "
                + StandInMonitors.typeName(r.monitor.getTypeID()) + " runs no Adaptive CLI action"));
        if (config.getACLIOID() != null && monitors.store().get(StandInAdaptiveCLIService.CONFIG, config.getACLIOID()) == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "There is no Adaptive CLI action "
                + config.getACLIOID()));
        Set<String> names = new HashSet<String>();
        for (ACLIAttribute a : config.getMetricParams() != null ? config.getMetricParams() : new ArrayList<ACLIAttribute>())
        {
            if (a.getName() == null || !names.add(a.getName()))
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "An Adaptive CLI attribute needs a name of its own: "
                    + a.getName()));
        }
        r.acli = StandInMonitors.copy(config);
        if (r.acli.getInputParams() == null)
            r.acli.setInputParams(new ArrayList<com.obviro.transport.beans.BeanAttribute>());
        if (r.acli.getMetricParams() == null)
            r.acli.setMetricParams(new ArrayList<ACLIAttribute>());
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    public SimpleModelParams<ProscanConfig> getProscanConfig(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.proscan == null)
            return failed(NVSErrorType.NOT_SUPPORTED, "A " + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no compliance policy");
        return model(StandInMonitors.copy(r.proscan));
    }

    /**
     * Takes the compliance policy (or policy group) over; none clears it.
     */
    public BaseOutParams updateProscanConfig(String sessionId, String monitorOid, ProscanConfig config)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (r.proscan == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.NOT_SUPPORTED, "A "
                + StandInMonitors.typeName(r.monitor.getTypeID()) + " has no compliance policy"));
        String policy = config != null ? config.getProscanOID() : null;
        if (!StringUtils.isEmpty(policy) && monitors.store().get(StandInChangeMgmtService.TYPE, policy) == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "There is no compliance policy " + policy));
        r.proscan.setProscanOID(StringUtils.isEmpty(policy) ? null : policy);
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    /**
     * The entities the compliance policy or policy group checks, by oid; none without a policy.
     */
    public SimpleModelParams<String> getProscanTargets(String policyOid)
    {
        if (StringUtils.isEmpty(policyOid))
            return new SimpleModelParams<String>(new ArrayList<String>());
        SimpleModelParams<BeanEntity> targets = compliance.getCompliancePolicyTargets(policyOid);
        if (!targets.isSuccess())
            return failed(NVSErrorType.GET_FAILED, targets.getResponse().getMessage());
        List<String> oids = new ArrayList<String>();
        for (BeanEntity e : targets.getModel())
            oids.add(e.getEntityID());
        return new SimpleModelParams<String>(oids);
    }

    public SimpleModelParams<QOSConfiguration> getQOSMonitorConfig(String sessionId, String monitorOid)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public BaseOutParams updateQOSMonitorConfig(String sessionId, String monitorOid, QOSConfiguration config)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public SimpleModelParams<String> getQOSNamesForEquipment(String equipmentOid, int qosType)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public SimpleModelParams<QOSConfig> getQOSConfigForInterface(String equipmentOid, int ifIndex)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    public SimpleModelParams<QOSConfig> getQOSSummaryForInterface(String equipmentOid, int ifIndex)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /** No QOS monitor type is offered. */
    public boolean qosEnabled()
    {
        return false;
    }

    public boolean isTOSEnabled()
    {
        return false;
    }

    // ---- calculations

    public SimpleModelParams<MonitorCalculation> getCalculations(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        List<MonitorCalculation> list = new ArrayList<MonitorCalculation>();
        for (MonitorCalculation c : r.calculations)
        {
            if (!StringUtils.isBlank(c.getName()))
                list.add(StandInMonitors.copy(c));
        }
        return new SimpleModelParams<MonitorCalculation>(list);
    }

    /**
     * The code of each attribute the monitor collects, by attribute name. A new attribute gets the
     * first letter no other attribute has; the codes of attributes gone are freed.
     */
    public Map<String, String> getCodeMap(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        return new LinkedHashMap<String, String>(codes(r));
    }

    public MonitorCalculation newCalculation(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        MonitorCalculation c = new MonitorCalculation();
        c.setOID(monitors.newCalculationOid());
        c.setType(1);
        r.calculations.add(c);
        return c;
    }

    public BaseOutParams removeCalculation(String sessionId, String monitorOid, String calculationOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        for (Iterator<MonitorCalculation> it = r.calculations.iterator(); it.hasNext();)
        {
            MonitorCalculation c = it.next();
            if (c.getOID() != null && c.getOID().equals(calculationOid))
            {
                it.remove();
                if (c.getName() != null)
                    r.thresholds.remove(StandInMonitors.CALC_PREFIX + c.getName());
                return new BaseOutParams();
            }
        }
        return new BaseOutParams(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no calculation " + calculationOid));
    }

    public BaseOutParams clearCalculations(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        for (MonitorCalculation c : r.calculations)
        {
            if (c.getName() != null)
                r.thresholds.remove(StandInMonitors.CALC_PREFIX + c.getName());
        }
        r.calculations.clear();
        return new BaseOutParams();
    }

    /**
     * Checks the calculation and, when it passes, keeps it in the monitor in place of the one of
     * its oid (or adds it).
     */
    public BaseOutParams validateCalculation(String sessionId, String monitorOid, MonitorCalculation calculation)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        String error = invalid(r, calculation);
        if (error != null)
            return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, error));
        calculation.setName(calculation.getName().trim());
        calculation.setFormula(calculation.getFormula().trim());
        boolean replaced = false;
        for (int i = 0; i < r.calculations.size(); i++)
        {
            if (r.calculations.get(i).getOID() != null && r.calculations.get(i).getOID().equals(calculation.getOID()))
            {
                r.calculations.set(i, StandInMonitors.copy(calculation));
                replaced = true;
            }
        }
        if (!replaced)
        {
            if (calculation.getOID() == null)
                calculation.setOID(monitors.newCalculationOid());
            r.calculations.add(StandInMonitors.copy(calculation));
        }
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    public BaseOutParams validateCalculations(String sessionId, String monitorOid)
    {
        String error = invalidCalculation(monitors.edited(sessionId, monitorOid));
        return error == null ? new BaseOutParams() : new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, error));
    }

    /**
     * Gives the attributes the codes A, B, C, ... in their order and rewrites the formulas to the
     * new codes.
     */
    public BaseOutParams reassignCodes(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        Map<String, String> old = codes(r);
        Map<String, String> renamed = new HashMap<String, String>();
        Map<String, String> codes = new LinkedHashMap<String, String>();
        char next = 'A';
        for (Map.Entry<String, String> e : old.entrySet())
        {
            String code = String.valueOf(next++);
            codes.put(e.getKey(), code);
            renamed.put(e.getValue(), code);
        }
        for (MonitorCalculation c : r.calculations)
        {
            if (c.getFormula() == null)
                continue;
            Matcher m = CODE.matcher(c.getFormula());
            StringBuffer sb = new StringBuffer();
            while (m.find())
            {
                String to = renamed.get(m.group(1));
                m.appendReplacement(sb, to != null ? to : m.group(1));
            }
            m.appendTail(sb);
            c.setFormula(sb.toString());
        }
        r.codes = codes;
        return new BaseOutParams();
    }

    // ---- thresholds and inventory mappings

    public SimpleModelParams<MonitorThresholdAttribute> getThresholdAttributes(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        dropGone(r);
        List<MonitorThresholdAttribute> list = new ArrayList<MonitorThresholdAttribute>();
        for (MonitorThresholdAttribute t : r.thresholds.values())
            list.add(StandInMonitors.copy(t));
        return new SimpleModelParams<MonitorThresholdAttribute>(list);
    }

    public Map<String, APMMetricInfo> getAvailableThresholdAttributes(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        dropGone(r);
        Map<String, APMMetricInfo> available = new LinkedHashMap<String, APMMetricInfo>();
        for (Attribute a : StandInMonitors.attributes(r))
        {
            if (r.thresholds.containsKey(a.id) || a.type == com.obviro.transport.attributes.DataType.STRING)
                continue;
            APMMetricInfo info = new APMMetricInfo();
            info.setAttributeID(a.id);
            info.setAttributeName(a.name);
            info.setDisplayName(a.name);
            info.setMonitorName(r.monitor.getName());
            info.setType(a.type.value());
            info.setComposite(a.composite);
            available.put(a.id, info);
        }
        return available;
    }

    public BaseOutParams updateThresholdAttribute(String sessionId, String monitorOid, MonitorThresholdAttribute attribute)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        Attribute a = attribute != null ? StandInMonitors.attribute(r, attribute.getAttributeID()) : null;
        if (a == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "The monitor has no attribute "
                + (attribute != null ? attribute.getAttributeID() : null)));
        attribute.setAttributeDisplayName(a.name);
        attribute.setComposite(a.composite);
        r.thresholds.put(a.id, StandInMonitors.copy(attribute));
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    public BaseOutParams removeThresholdAttribute(String sessionId, String monitorOid, MonitorThresholdAttribute attribute)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        if (attribute == null || r.thresholds.remove(attribute.getAttributeID()) == null)
            return new BaseOutParams(NVSError.create(NVSErrorType.DELETE_FAILED, "There is no threshold on "
                + (attribute != null ? attribute.getAttributeID() : null)));
        return new BaseOutParams();
    }

    /**
     * The basic metrics of every device, which any monitor can feed: by metric id, with a name
     * made of the id.
     */
    public Map<String, String> getBasicMetrics(String monitorType)
    {
        Map<String, String> metrics = new LinkedHashMap<String, String>();
        for (BasicMetricType t : BasicMetricType.values())
            metrics.put(t.id(), StandInEntityTypes.label(t.id()));
        return metrics;
    }

    public Map<String, String> getAttrNames(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Attribute a : StandInMonitors.attributes(r))
            names.put(a.id, a.name);
        return names;
    }

    public List<InventoryMapping> getBasicMetricMappings(String sessionId, String monitorOid)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        List<InventoryMapping> list = new ArrayList<InventoryMapping>();
        for (InventoryMapping m : r.mappings)
        {
            InventoryMapping copy = StandInMonitors.copy(m);
            Attribute a = StandInMonitors.attribute(r, m.getAttributeID());
            if (a == null)
            {
                copy.setAttributeID(null);
                copy.setAttributeName(null);
            }
            else
                copy.setAttributeName(a.name);
            list.add(copy);
        }
        return list;
    }

    /**
     * Takes the mappings over; each maps a basic metric (once) to an attribute of the monitor.
     */
    public BaseOutParams updateBasicMetricMappings(String sessionId, String monitorOid, List<InventoryMapping> mappings)
    {
        Record r = monitors.edited(sessionId, monitorOid);
        Map<String, String> basic = getBasicMetrics(r.monitor.getTypeID());
        Set<String> seen = new HashSet<String>();
        List<InventoryMapping> kept = new ArrayList<InventoryMapping>();
        for (InventoryMapping m : mappings != null ? mappings : Collections.<InventoryMapping> emptyList())
        {
            if (m == null || !basic.containsKey(m.getMetricID()))
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "There is no basic metric "
                    + (m != null ? m.getMetricID() : null)));
            if (!seen.add(m.getMetricID()))
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "The metric " + basic.get(m.getMetricID())
                    + " is mapped twice"));
            if (m.getAttributeID() != null && StandInMonitors.attribute(r, m.getAttributeID()) == null)
                return new BaseOutParams(NVSError.create(NVSErrorType.VALIDATION, "The monitor has no attribute "
                    + m.getAttributeID()));
            InventoryMapping copy = StandInMonitors.copy(m);
            copy.setMetricName(basic.get(m.getMetricID()));
            kept.add(copy);
        }
        r.mappings = kept;
        r.monitor.setModified(true);
        return new BaseOutParams();
    }

    // ---- helpers

    /**
     * The codes of the collected attributes, brought up to date with the attributes the monitor
     * has now.
     */
    private static Map<String, String> codes(Record r)
    {
        Map<String, String> codes = new LinkedHashMap<String, String>();
        Set<String> used = new HashSet<String>();
        List<Attribute> collected = new ArrayList<Attribute>();
        for (Attribute a : StandInMonitors.attributes(r))
        {
            if (!a.calculated)
                collected.add(a);
        }
        for (Attribute a : collected)
        {
            String code = r.codes.get(a.name);
            if (code != null && used.add(code))
                codes.put(a.name, code);
        }
        for (Attribute a : collected)
        {
            if (codes.containsKey(a.name))
                continue;
            for (char c = 'A'; c <= 'Z'; c++)
            {
                if (used.add(String.valueOf(c)))
                {
                    codes.put(a.name, String.valueOf(c));
                    break;
                }
            }
        }
        // in the order of the attributes
        Map<String, String> ordered = new LinkedHashMap<String, String>();
        for (Attribute a : collected)
        {
            if (codes.containsKey(a.name))
                ordered.put(a.name, codes.get(a.name));
        }
        r.codes = ordered;
        return ordered;
    }

    /**
     * Why the calculation does not pass, or null: it needs a name no other calculation or
     * collected attribute has, and a formula of numbers, codes of the monitor's attributes,
     * operators and balanced parentheses.
     */
    private static String invalid(Record r, MonitorCalculation c)
    {
        if (c == null || StringUtils.isBlank(c.getName()))
            return "A calculation needs a name";
        String name = c.getName().trim();
        for (MonitorCalculation other : r.calculations)
        {
            if (other.getName() != null && other.getName().trim().equalsIgnoreCase(name)
                && (other.getOID() == null || !other.getOID().equals(c.getOID())))
                return "There is another calculation named " + name;
        }
        for (Attribute a : StandInMonitors.attributes(r))
        {
            if (!a.calculated && a.name.equalsIgnoreCase(name))
                return "The monitor collects an attribute named " + name;
        }
        if (StringUtils.isBlank(c.getFormula()))
            return "The calculation " + name + " needs a formula";
        String formula = c.getFormula().trim();
        if (!FORMULA.matcher(formula).matches())
            return "The formula of " + name + " holds other than codes, numbers and + - * / % ( ): " + formula;
        int depth = 0;
        for (char ch : formula.toCharArray())
        {
            depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
            if (depth < 0)
                break;
        }
        if (depth != 0)
            return "The parentheses of the formula of " + name + " do not match: " + formula;
        Map<String, String> codes = codes(r);
        Matcher m = CODE.matcher(formula);
        while (m.find())
        {
            if (!codes.containsValue(m.group(1)))
                return "The formula of " + name + " uses " + m.group(1) + ", which is the code of no attribute";
        }
        return null;
    }

    private static String invalidCalculation(Record r)
    {
        for (MonitorCalculation c : r.calculations)
        {
            if (StringUtils.isBlank(c.getName()) && StringUtils.isBlank(c.getFormula()))
                continue;
            String error = invalid(r, c);
            if (error != null)
                return error;
        }
        return null;
    }

    /**
     * Drops the thresholds of attributes the monitor no longer has.
     */
    private static void dropGone(Record r)
    {
        for (Iterator<String> it = r.thresholds.keySet().iterator(); it.hasNext();)
        {
            if (StandInMonitors.attribute(r, it.next()) == null)
                it.remove();
        }
    }

    private static <T> SimpleModelParams<T> model(T value)
    {
        List<T> list = new ArrayList<T>();
        list.add(value);
        return new SimpleModelParams<T>(list);
    }

    private static <T> SimpleModelParams<T> failed(NVSErrorType type, String message)
    {
        SimpleModelParams<T> p = new SimpleModelParams<T>();
        p.setError(NVSError.create(type, message));
        return p;
    }
}
