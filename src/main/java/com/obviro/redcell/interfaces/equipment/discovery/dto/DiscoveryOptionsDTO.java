package com.obviro.redcell.interfaces.equipment.discovery.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a discovery treats the devices it finds: how they are named ({@link
 * com.obviro.redcell.interfaces.equipment.discovery.OptionNameType} name) and managed (an {@link
 * com.obviro.redcell.interfaces.equipment.discovery.OptionManageType} name), whether host names are
 * resolved and devices pinged, whether SNMP is configured on them by a transaction (owner and id),
 * whether devices that answer only to ping or not at all are managed, and which device type,
 * location and vendor (oids) the found devices are kept to. deviceTypes lists the device types to
 * choose from, id to name.
 */
public class DiscoveryOptionsDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constant name of an OptionNameType, such as "DNS_NAME", not its description; null until
     * set.
     */
    private String nameOption;
    /**
     * The constant name of an OptionManageType, such as "HOSTNAME", not its label "Host Name";
     * null until set.
     */
    private String manageVia;
    private boolean resolveHostname;
    private boolean ping;
    private boolean configureSNMP;
    /**
     * The transaction that configures SNMP is named by its owner and id; both are null until set.
     */
    private String snmpTransOwner;
    private String snmpTransaction;
    /**
     * Both flags default to false, so devices that answer only to ping, or not at all, are not
     * managed unless these are set.
     */
    private boolean managePingOnly;
    private boolean manageUnresponsive;
    /**
     * The three filters are null until set. Location and vendor are oids.
     */
    private String filterByDeviceType;
    private String filterByLocationOid;
    private String filterByVendorOid;
    /**
     * A LinkedHashMap keeps its entries in insertion order, so the device types list in the order
     * they were put. setDeviceTypes replaces the map with whatever is given, which may be null or
     * unordered.
     */
    private Map<String, String> deviceTypes = new LinkedHashMap<String, String>();

    public String getNameOption() {
        return nameOption;
    }

    public void setNameOption(String nameOption) {
        this.nameOption = nameOption;
    }

    public String getManageVia() {
        return manageVia;
    }

    public void setManageVia(String manageVia) {
        this.manageVia = manageVia;
    }

    public boolean isResolveHostname() {
        return resolveHostname;
    }

    public void setResolveHostname(boolean resolveHostname) {
        this.resolveHostname = resolveHostname;
    }

    public boolean isPing() {
        return ping;
    }

    public void setPing(boolean ping) {
        this.ping = ping;
    }

    public boolean isConfigureSNMP() {
        return configureSNMP;
    }

    public void setConfigureSNMP(boolean configureSNMP) {
        this.configureSNMP = configureSNMP;
    }

    public String getSnmpTransOwner() {
        return snmpTransOwner;
    }

    public void setSnmpTransOwner(String snmpTransOwner) {
        this.snmpTransOwner = snmpTransOwner;
    }

    public String getSnmpTransaction() {
        return snmpTransaction;
    }

    public void setSnmpTransaction(String snmpTransaction) {
        this.snmpTransaction = snmpTransaction;
    }

    public boolean isManagePingOnly() {
        return managePingOnly;
    }

    public void setManagePingOnly(boolean managePingOnly) {
        this.managePingOnly = managePingOnly;
    }

    public boolean isManageUnresponsive() {
        return manageUnresponsive;
    }

    public void setManageUnresponsive(boolean manageUnresponsive) {
        this.manageUnresponsive = manageUnresponsive;
    }

    public String getFilterByDeviceType() {
        return filterByDeviceType;
    }

    public void setFilterByDeviceType(String filterByDeviceType) {
        this.filterByDeviceType = filterByDeviceType;
    }

    public String getFilterByLocationOid() {
        return filterByLocationOid;
    }

    public void setFilterByLocationOid(String filterByLocationOid) {
        this.filterByLocationOid = filterByLocationOid;
    }

    public String getFilterByVendorOid() {
        return filterByVendorOid;
    }

    public void setFilterByVendorOid(String filterByVendorOid) {
        this.filterByVendorOid = filterByVendorOid;
    }

    public Map<String, String> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(Map<String, String> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }
}
