package com.obviro.broadscope.pmi.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A performance dashboard: its name, kind and layout, its components, the entities and attributes
 * it shows (or a default entity), its data source and its time span.
 */
public class APMDashboardView implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oid;
    private String viewName;
    /**
     * Starts as STANDARD, but setViewType still accepts null.
     */
    private IDashboardDefs.DashboardViewType viewType = IDashboardDefs.DashboardViewType.STANDARD;
    /**
     * Not derived from oid: both constructors leave it false while oid is null, so callers must
     * set it themselves.
     */
    private boolean newView;
    private int layoutType;
    private int numRows;
    private int numColumns;
    /**
     * The lists start empty, not null, so a new view can be filled through the getters. The
     * setters replace them and may set null.
     */
    private List<APMDashboardViewComponent> viewComponents = new ArrayList<APMDashboardViewComponent>();
    private List<String> entityIDs = new ArrayList<String>();
    private String defaultEntity;
    private List<String> attributeIDs = new ArrayList<String>();
    private boolean showComposites;
    private int dataSource;
    /**
     * Starts at 0, which is neither of the two documented types, until it is set.
     */
    private int timespanType;
    private int timeBack;
    private int timespanUnits;
    private Date startDate;
    private Date endDate;

    public APMDashboardView() {
    }

    /**
     * Sets only the name. The oid stays null and every other field keeps its default.
     */
    public APMDashboardView(String viewName) {
        this.viewName = viewName;
    }

    /**
     * @return null until the view is saved
     */
    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public IDashboardDefs.DashboardViewType getViewType() {
        return viewType;
    }

    public void setViewType(IDashboardDefs.DashboardViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * @return whether the view has not been saved yet
     */
    public boolean isNewView() {
        return newView;
    }

    public void setNewView(boolean newView) {
        this.newView = newView;
    }

    /**
     * @return the ordinal of the view's layout style; 0 for the default
     */
    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public List<APMDashboardViewComponent> getViewComponents() {
        return viewComponents;
    }

    public void setViewComponents(List<APMDashboardViewComponent> viewComponents) {
        this.viewComponents = viewComponents;
    }

    public List<String> getEntityIDs() {
        return entityIDs;
    }

    public void setEntityIDs(List<String> entityIDs) {
        this.entityIDs = entityIDs;
    }

    /**
     * @return the entity the view shows instead of its entity list; null or empty for none
     */
    public String getDefaultEntity() {
        return defaultEntity;
    }

    public void setDefaultEntity(String defaultEntity) {
        this.defaultEntity = defaultEntity;
    }

    public List<String> getAttributeIDs() {
        return attributeIDs;
    }

    public void setAttributeIDs(List<String> attributeIDs) {
        this.attributeIDs = attributeIDs;
    }

    public boolean isShowComposites() {
        return showComposites;
    }

    public void setShowComposites(boolean showComposites) {
        this.showComposites = showComposites;
    }

    /**
     * @return the kind of data shown: the polling period of the values (e.g. raw, hourly, daily)
     */
    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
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
        // Keeps the given Date, not a copy, so changing that Date later changes the view.
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
