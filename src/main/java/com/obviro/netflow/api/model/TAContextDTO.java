package com.obviro.netflow.api.model;

import java.io.Serializable;
import java.util.List;

import com.obviro.netflow.business.TACalculationType;
import com.obviro.netflow.business.TADirection;
import com.obviro.netflow.business.TARollupType;
import com.obviro.netflow.business.TASummaryType;
import com.obviro.netflow.business.TimeRange;

/**
 * The settings of a traffic query: what it summarizes, the drill context (outermost level first),
 * the time range, how figures are counted, the sort attribute and the top or bottom limit.
 */
public class TAContextDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private TASummaryType summaryType;
    /**
     * Order matters: index 0 is the outermost level, and each later entry narrows the one before
     * it.
     */
    private List<TAContextDataDTO> contextData;
    private TimeRange timeRange;
    private TACalculationType calculationType;
    private TADirection direction;
    private TARollupType dataPointType;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean showPoints;
    private String sortCriteria;
    /**
     * A plain string, so it must be spelled exactly "Top" or "Bottom"; nothing here checks it.
     */
    private String limitType;
    /**
     * Integer rather than int, so it may be null, unlike showPoints.
     */
    private Integer limit;

    public TASummaryType getSummaryType() {
        return summaryType;
    }

    public void setSummaryType(TASummaryType summaryType) {
        this.summaryType = summaryType;
    }

    public List<TAContextDataDTO> getContextData() {
        return contextData;
    }

    public void setContextData(List<TAContextDataDTO> contextData) {
        this.contextData = contextData;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public TACalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(TACalculationType calculationType) {
        this.calculationType = calculationType;
    }

    public TADirection getDirection() {
        return direction;
    }

    public void setDirection(TADirection direction) {
        this.direction = direction;
    }

    public TARollupType getDataPointType() {
        return dataPointType;
    }

    public void setDataPointType(TARollupType dataPointType) {
        this.dataPointType = dataPointType;
    }

    /**
     * @return whether the series of points is wanted besides the totals
     */
    public boolean isShowPoints() {
        return showPoints;
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    /**
     * @return the attribute the rows are ranked by
     */
    public String getSortCritieria() {
        return sortCriteria;
    }

    /**
     * Read back with getSortCritieria.
     */
    public void setSortCriteria(String sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    /**
     * @return "Top" or "Bottom"
     */
    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
