package com.obviro.broadscope.pmi.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One chart of a performance dashboard: its place in the grid, what it shows (component type,
 * monitor, attributes and entities), how (title, value range, at-risk order and count, percentile,
 * aggregation) and over which time span when it has its own.
 */
public class APMDashboardViewComponent implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private int row;
    private int column;
    private int rowSpan;
    private int colSpan;
    private String title;
    private boolean showTitle;
    private IDashboardDefs.ComponentType componentType;
    private String monitorOID;
    /**
     * Unlike the view's lists, these start null, so check for null before adding to them.
     */
    private List<String> attributeIDs;
    private List<String> entityIDs;
    private boolean specialTargets;
    private String tosValue;
    private double minChartValue;
    private double maxChartValue;
    private boolean aggregateData;
    private int percentile;
    private int atRiskMaxCount;
    /**
     * Starts at 0, lowest values first, until it is set.
     */
    private int atRiskOrder;
    /**
     * Starts at 0, which is neither documented type, until it is set.
     */
    private int timespanType;
    private int timeBack;
    private int timespanUnits;
    private Date startDate;
    private Date endDate;

    /**
     * Leaves every field at its default: lists and type null, numbers 0, flags false.
     */
    public APMDashboardViewComponent() {
    }

    /**
     * A copy of the component, with lists of its own, to edit without changing the original.
     */
    public APMDashboardViewComponent(APMDashboardViewComponent other) {
        // A null other throws NullPointerException here. The copy keeps the index, row and column,
        // so it takes the same grid cell until moved.
        this.index = other.index;
        this.row = other.row;
        this.column = other.column;
        this.rowSpan = other.rowSpan;
        this.colSpan = other.colSpan;
        this.title = other.title;
        this.showTitle = other.showTitle;
        this.componentType = other.componentType;
        this.monitorOID = other.monitorOID;
        // A new list, so adding or removing ids on the copy leaves the original alone. Strings
        // cannot change, so sharing the elements is enough.
        this.attributeIDs = other.attributeIDs == null ? null : new ArrayList<String>(other.attributeIDs);
        this.entityIDs = other.entityIDs == null ? null : new ArrayList<String>(other.entityIDs);
        this.specialTargets = other.specialTargets;
        this.tosValue = other.tosValue;
        this.minChartValue = other.minChartValue;
        this.maxChartValue = other.maxChartValue;
        this.aggregateData = other.aggregateData;
        this.percentile = other.percentile;
        this.atRiskMaxCount = other.atRiskMaxCount;
        this.atRiskOrder = other.atRiskOrder;
        this.timespanType = other.timespanType;
        this.timeBack = other.timeBack;
        this.timespanUnits = other.timespanUnits;
        // Date is mutable, so each copy gets its own instance, and setTime on one leaves the other
        // alone.
        this.startDate = other.startDate == null ? null : new Date(other.startDate.getTime());
        this.endDate = other.endDate == null ? null : new Date(other.endDate.getTime());
    }

    /**
     * @return the position of the component among the view's components
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public IDashboardDefs.ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(IDashboardDefs.ComponentType componentType) {
        this.componentType = componentType;
    }

    public String getMonitorOID() {
        return monitorOID;
    }

    public void setMonitorOID(String monitorOID) {
        this.monitorOID = monitorOID;
    }

    public List<String> getAttributeIDs() {
        return attributeIDs;
    }

    public void setAttributeIDs(List<String> attributeIDs) {
        this.attributeIDs = attributeIDs;
    }

    public List<String> getEntityIDs() {
        return entityIDs;
    }

    public void setEntityIDs(List<String> entityIDs) {
        this.entityIDs = entityIDs;
    }

    /**
     * @return whether the entity ids are chart targets of their own (e.g. QoS objects) rather than
     *         entities
     */
    public boolean isSpecialTargets() {
        return specialTargets;
    }

    public void setSpecialTargets(boolean specialTargets) {
        this.specialTargets = specialTargets;
    }

    public String getTosValue() {
        return tosValue;
    }

    public void setTosValue(String tosValue) {
        this.tosValue = tosValue;
    }

    public double getMinChartValue() {
        return minChartValue;
    }

    public void setMinChartValue(double minChartValue) {
        this.minChartValue = minChartValue;
    }

    public double getMaxChartValue() {
        return maxChartValue;
    }

    public void setMaxChartValue(double maxChartValue) {
        this.maxChartValue = maxChartValue;
    }

    public boolean isAggregateData() {
        return aggregateData;
    }

    public void setAggregateData(boolean aggregateData) {
        this.aggregateData = aggregateData;
    }

    public int getPercentile() {
        return percentile;
    }

    public void setPercentile(int percentile) {
        this.percentile = percentile;
    }

    public int getAtRiskMaxCount() {
        return atRiskMaxCount;
    }

    public void setAtRiskMaxCount(int atRiskMaxCount) {
        this.atRiskMaxCount = atRiskMaxCount;
    }

    /**
     * @return 1 for the highest values first, 0 for the lowest
     */
    public int getAtRiskOrder() {
        return atRiskOrder;
    }

    public void setAtRiskOrder(int atRiskOrder) {
        this.atRiskOrder = atRiskOrder;
    }

    /**
     * @return 1 for the last {@code timeBack} {@code timespanUnits}, 2 for the range from the
     *         start to the end date
     */
    public int getTimespanType() {
        return timespanType;
    }

    public void setTimespanType(int timespanType) {
        this.timespanType = timespanType;
    }

    public int getTimeBack() {
        return timeBack;
    }

    public void setTimeBack(int timeBack) {
        this.timeBack = timeBack;
    }

    /**
     * @return the code of a {@code com.obviro.nvcore.common.TimeUnit}
     */
    public int getTimespanUnits() {
        return timespanUnits;
    }

    public void setTimespanUnits(int timespanUnits) {
        this.timespanUnits = timespanUnits;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        // Keeps the caller's Date or list itself; only the copy constructor takes copies.
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
