package com.obviro.reports.api.model;

import java.io.Serializable;

/**
 * The page settings of a report template.
 */
public class TemplatePropertiesDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, which is neither portrait (1) nor landscape (2), until set.
     */
    private int orientation;
    /**
     * An int code, 0 until set; nothing here checks its range.
     */
    private int pageHeaderPosition;
    /**
     * The boolean settings below all default to false.
     */
    private boolean printChartDetails;
    private boolean summary;
    private boolean useSeparator;
    private boolean rowSplit;
    private boolean dataOnly;
    /**
     * Boxed, so unlike the other fields it can be null, and is until set. Callers that unbox it
     * must check for null first.
     */
    private Integer maxEntities;

    /**
     * @return 1 for portrait, 2 for landscape
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getPageHeaderPosition() {
        return pageHeaderPosition;
    }

    public void setPageHeaderPosition(int pageHeaderPosition) {
        this.pageHeaderPosition = pageHeaderPosition;
    }

    public boolean isPrintChartDetails() {
        return printChartDetails;
    }

    public void setPrintChartDetails(boolean printChartDetails) {
        this.printChartDetails = printChartDetails;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    public boolean isUseSeparator() {
        return useSeparator;
    }

    public void setUseSeparator(boolean useSeparator) {
        this.useSeparator = useSeparator;
    }

    public boolean isRowSplit() {
        return rowSplit;
    }

    public void setRowSplit(boolean rowSplit) {
        this.rowSplit = rowSplit;
    }

    public boolean isDataOnly() {
        return dataOnly;
    }

    public void setDataOnly(boolean dataOnly) {
        this.dataOnly = dataOnly;
    }

    /**
     * @return how many entities a trend shows at most
     */
    public Integer getMaxEntities() {
        return maxEntities;
    }

    public void setMaxEntities(Integer maxEntities) {
        this.maxEntities = maxEntities;
    }
}
