package com.obviro.nvsi.monitor;

import com.obviro.broadscope.pmi.monitor.qos.QOSConfig;
import com.obviro.ddi.view.form.AbstractPresentation;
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
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;
import java.util.Map;

/**
 * The monitor editor. A monitor is edited in a session: new, copied or loaded monitors are kept
 * in the session's cache, each part of them is read and updated there, and saveMonitor stores the
 * monitor.
 */
public interface IMonitorEditService
{
    // -- monitors --------------------------------------------------------------------------

    /**
     * The monitor types that can be created, by type id, with their names.
     */
    Map<String, String> getMonitorTypes();

    /**
     * The monitor templates, by oid, with their names.
     */
    Map<String, String> getMonitorTemplates();

    /**
     * A new monitor of the type (or from the template).
     */
    SimpleModelParams<Monitor> newMonitor(String sessionId, String typeId);

    /**
     * Copies the stored monitor into the session's cache; saveMonitor stores the copy.
     */
    SimpleModelParams<Monitor> copyMonitor(String sessionId, String monitorOid);

    /**
     * Loads the monitor into the session's cache (again).
     */
    SimpleModelParams<Monitor> getMonitor(String sessionId, String monitorOid);

    /**
     * Whether the session's cache already holds the monitor; getMonitor loads it again either way.
     */
    boolean monitorInCache(String sessionId, String monitorOid);

    /**
     * Stores the session's monitor; the presentation is the type's settings form from
     * getWorkerConfigFormPresentation.
     */
    ModificationParams saveMonitor(String sessionId, Monitor monitor, AbstractPresentation<?> presentation);

    /**
     * The form of a monitor type's own settings.
     */
    AbstractPresentation<?> getWorkerConfigFormPresentation(String sessionId, String monitorOid);

    /**
     * The entity types a monitor of this kind can target.
     */
    List<String> getSelectionEntityTypes(String sessionId, String monitorOid);

    /**
     * The entity type of the monitor's data, for conditions on it.
     */
    BeanInfo getBeanInfo(String sessionId, String monitorOid, boolean includeInherited);

    /**
     * A copy of the condition; no session or monitor is involved.
     */
    SimpleModelParams<MonitorCondition> copyCondition(MonitorCondition condition);

    // -- targets -----------------------------------------------------------------------------

    /**
     * The keys of the kind (IPSLA tests, VRFs, ...) the entities have.
     */
    SimpleModelParams<String> browseKeys(List<String> entityOids, String keyType);

    /**
     * The domain a keyed target's data belongs to unless a key value overrides it (see
     * MonitorKeyValue).
     */
    long getDefaultDomainID(String entityOid);

    // -- attributes of the monitor types -------------------------------------------------------

    SimpleModelParams<MonitorConfig> getMonitorConfig(String sessionId, String monitorOid, String monitorType);

    /**
     * Changes only the monitor in the session's cache; nothing is stored until saveMonitor. The
     * same holds for every update, remove, clear and reassign method here.
     */
    BaseOutParams updateMonitorConfig(String sessionId, String monitorOid, String monitorType, MonitorConfig config);

    /**
     * The attributes a monitor of the type can collect, by id, with their names.
     */
    Map<String, String> getMonitorAttrMap(String sessionId, String monitorOid, String monitorType);

    /**
     * The KPIs the monitor collects, as attribute ids.
     */
    SimpleModelParams<MonitorConfig> getKPIConfig(String sessionId, String monitorOid);

    /**
     * Updates the cached monitor's KPIs.
     */
    BaseOutParams updateKPIConfig(String sessionId, String monitorOid, MonitorConfig config);

    /**
     * The KPIs, by category and name.
     */
    Map<String, Map<String, KPIDefinition>> getAvailableKPIs();

    /**
     * As getAvailableKPIs, for interface KPIs.
     */
    Map<String, Map<String, KPIDefinition>> getAvailableInterfaceKPIs();

    /**
     * As getAvailableKPIs, for a monitor of the type.
     */
    Map<String, Map<String, KPIDefinition>> getAvailableKPIsForMonitor(String monitorType);

    /**
     * The MIB objects the monitor polls.
     */
    SimpleModelParams<SNMPConfig> getSNMPConfig(String sessionId, String monitorOid);

    /**
     * Updates the cached monitor's SNMP settings.
     */
    BaseOutParams updateSNMPConfig(String sessionId, String monitorOid, SNMPConfig config);

    /**
     * The MIB object of the oid, as a monitor attribute; null if unknown.
     */
    SNMPAttribute findSNMPAttribute(String oid);

    /**
     * As findSNMPAttribute, for a column of a MIB table.
     */
    SNMPColumnAttribute findSNMPColumnAttribute(String oid);

    /**
     * Checks a table column attribute; the model is the checked attribute.
     */
    SimpleModelParams<SNMPColumnAttribute> validateSNMPColumnAttr(SNMPColumnAttribute attribute, boolean isNew);

    /**
     * The adaptive CLI the monitor runs and what it collects.
     */
    SimpleModelParams<ACLIConfig> getACLIConfig(String sessionId, String monitorOid);

    /**
     * Updates the cached monitor's adaptive CLI settings.
     */
    BaseOutParams updateACLIConfig(String sessionId, String monitorOid, ACLIConfig config);

    /**
     * The compliance settings of the monitor.
     */
    SimpleModelParams<ProscanConfig> getProscanConfig(String sessionId, String monitorOid);

    /**
     * Updates the cached monitor's compliance settings.
     */
    BaseOutParams updateProscanConfig(String sessionId, String monitorOid, ProscanConfig config);

    /**
     * The targets of a compliance policy.
     */
    SimpleModelParams<String> getProscanTargets(String policyOid);

    /**
     * The QOS settings of the monitor.
     */
    SimpleModelParams<QOSConfiguration> getQOSMonitorConfig(String sessionId, String monitorOid);

    /**
     * Updates the cached monitor's QOS settings.
     */
    BaseOutParams updateQOSMonitorConfig(String sessionId, String monitorOid, QOSConfiguration config);

    /**
     * The names of the QOS objects of the type on the equipment.
     */
    SimpleModelParams<String> getQOSNamesForEquipment(String equipmentOid, int qosType);

    /**
     * The QOS configuration of the equipment's interface of the ifIndex.
     */
    SimpleModelParams<QOSConfig> getQOSConfigForInterface(String equipmentOid, int ifIndex);

    /**
     * As getQOSConfigForInterface, but the summary.
     */
    SimpleModelParams<QOSConfig> getQOSSummaryForInterface(String equipmentOid, int ifIndex);

    /**
     * Whether QOS monitoring is on.
     */
    boolean qosEnabled();

    boolean isTOSEnabled();

    // -- calculations ------------------------------------------------------------------------

    SimpleModelParams<MonitorCalculation> getCalculations(String sessionId, String monitorOid);

    /**
     * The codes (single letters) of the monitor's attributes, by code.
     */
    Map<String, String> getCodeMap(String sessionId, String monitorOid);

    /**
     * Creates a calculation in the monitor.
     */
    MonitorCalculation newCalculation(String sessionId, String monitorOid);

    /**
     * Removes the calculation from the cached monitor.
     */
    BaseOutParams removeCalculation(String sessionId, String monitorOid, String calculationOid);

    /**
     * Removes every calculation from the cached monitor.
     */
    BaseOutParams clearCalculations(String sessionId, String monitorOid);

    /**
     * Checks one calculation against the cached monitor, whose codes its formula uses.
     */
    BaseOutParams validateCalculation(String sessionId, String monitorOid, MonitorCalculation calculation);

    /**
     * Checks every calculation of the cached monitor.
     */
    BaseOutParams validateCalculations(String sessionId, String monitorOid);

    /**
     * Assigns the attribute codes again; formulas refer to attributes by these codes (see
     * getCodeMap).
     */
    BaseOutParams reassignCodes(String sessionId, String monitorOid);

    // -- thresholds and inventory mappings -----------------------------------------------------

    SimpleModelParams<MonitorThresholdAttribute> getThresholdAttributes(String sessionId, String monitorOid);

    /**
     * The attributes that have no threshold yet, by attribute id.
     */
    Map<String, APMMetricInfo> getAvailableThresholdAttributes(String sessionId, String monitorOid);

    /**
     * Adds or changes the threshold of one attribute of the cached monitor.
     */
    BaseOutParams updateThresholdAttribute(String sessionId, String monitorOid, MonitorThresholdAttribute attribute);

    /**
     * Removes the attribute's threshold from the cached monitor.
     */
    BaseOutParams removeThresholdAttribute(String sessionId, String monitorOid, MonitorThresholdAttribute attribute);

    /**
     * The basic metrics a monitor of the type can feed, by id, with their names.
     */
    Map<String, String> getBasicMetrics(String monitorType);

    /**
     * The monitor's attributes, by id, with their names.
     */
    Map<String, String> getAttrNames(String sessionId, String monitorOid);

    /**
     * The cached monitor's mappings of basic metrics to its attributes.
     */
    List<InventoryMapping> getBasicMetricMappings(String sessionId, String monitorOid);

    /**
     * Replaces the cached monitor's basic metric mappings.
     */
    BaseOutParams updateBasicMetricMappings(String sessionId, String monitorOid, List<InventoryMapping> mappings);
}
