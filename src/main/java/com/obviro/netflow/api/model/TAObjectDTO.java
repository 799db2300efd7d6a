package com.obviro.netflow.api.model;

import java.io.Serializable;
import java.util.List;

import com.obviro.netflow.business.TAContextValue;

/**
 * One row of a traffic report: the object summarized, its totals, its series of points when asked
 * for, the flows of a conversation, its exporter and the context that narrows a query to it.
 */
public class TAObjectDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String displayName;
    private String asn;
    private String exporterIP;
    /**
     * Integer rather than int, so a row with no exporter interface can leave it null.
     */
    private Integer exporterIfIndex;
    private String exporterNameEqMgr;
    /**
     * The exporter also appears as exporterIP and exporterIfIndex; nothing here keeps the two
     * forms in step.
     */
    private TAContextValue exporter;
    /**
     * A single level, unlike the list in TAContextDTO; adding it to a query's context narrows that
     * query to this row.
     */
    private TAContextDataDTO contextData;
    private List<TATotalDTO> totals;
    private List<TAPointDTO> series;
    /**
     * Filled for conversation rows, one entry per direction and time bucket.
     */
    private List<TAFlowDTO> flows;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAsn() {
        return asn;
    }

    public void setAsn(String asn) {
        this.asn = asn;
    }

    public String getExporterIP() {
        return exporterIP;
    }

    public void setExporterIP(String exporterIP) {
        this.exporterIP = exporterIP;
    }

    public Integer getExporterIfIndex() {
        return exporterIfIndex;
    }

    public void setExporterIfIndex(Integer exporterIfIndex) {
        this.exporterIfIndex = exporterIfIndex;
    }

    public String getExporterNameEqMgr() {
        return exporterNameEqMgr;
    }

    public void setExporterNameEqMgr(String exporterNameEqMgr) {
        this.exporterNameEqMgr = exporterNameEqMgr;
    }

    public TAContextValue getExporter() {
        return exporter;
    }

    public void setExporter(TAContextValue exporter) {
        this.exporter = exporter;
    }

    public TAContextDataDTO getContextData() {
        return contextData;
    }

    public void setContextData(TAContextDataDTO contextData) {
        this.contextData = contextData;
    }

    public List<TATotalDTO> getTotals() {
        return totals;
    }

    public void setTotals(List<TATotalDTO> totals) {
        this.totals = totals;
    }

    public List<TAPointDTO> getSeries() {
        return series;
    }

    public void setSeries(List<TAPointDTO> series) {
        this.series = series;
    }

    public List<TAFlowDTO> getFlows() {
        return flows;
    }

    public void setFlows(List<TAFlowDTO> flows) {
        this.flows = flows;
    }
}
