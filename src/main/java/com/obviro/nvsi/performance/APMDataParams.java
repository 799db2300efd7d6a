package com.obviro.nvsi.performance;

import com.obviro.nvsi.inventory.context.IWebContext;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A request for the data of one dashboard chart: the metrics (attribute ids) of the targets
 * (entity oids) between start and end, how they are combined (the operator), and the chart's
 * index and title, which come back with the result. Aggregation 0 asks for a series per target,
 * 1 for one value per target, 2 for one series over all targets. A top-talker request asks for
 * the topTalkerCount targets with the highest (top) or lowest values.
 */
public class APMDataParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    private OperatorType operator;
    private List<String> attributeIDs;
    /**
     * Target oids. Per OperatorType, ByEquip is for one target and ByAttr for several.
     */
    private List<String> entityOIDs;
    private List<String> seriesIDs;
    private Date start;
    private Date end;
    /**
     * The number of targets a top-talker request returns.
     */
    private int topTalkerCount;
    private boolean forceOverall;
    /**
     * 0 asks for a series per target, 1 for one value per target and 2 for one series over all
     * targets. The shorter constructors pass 0.
     */
    private int aggregation;
    /**
     * True by default, so a request built with the no-argument constructor or the shorter
     * constructors asks for the highest values.
     */
    private boolean top = true;
    /**
     * No constructor sets the index or the title. They come back in APMDataResult so each result
     * finds its chart.
     */
    private int index;
    private String title;
    /**
     * Not part of any constructor; set it separately when needed.
     */
    private IWebContext localWebContext;

    /**
     * How a request combines metrics and targets.
     */
    public enum OperatorType
    {
        /** One metric of several targets. */
        ByAttr,
        /** Several metrics of one target. */
        ByEquip,
        /** The members of a composite metric. */
        Composite,
        /** The latest values of the metrics as table rows. */
        Table,
        /** The targets with the highest or lowest values of a metric. */
        TopTalker,
        /** The children of a target with the highest or lowest values of a metric. */
        TopChildren
    }

    /**
     * Leaves all references null and counts 0, with top still true.
     */
    public APMDataParams()
    {
    }

    /**
     * Aggregation 0, a series per target, and top true.
     */
    public APMDataParams(OperatorType operator, List<String> attributeIDs, List<String> entityOIDs,
            List<String> seriesIDs, Date start, Date end, int topTalkerCount, boolean forceOverall)
    {
        this(operator, attributeIDs, entityOIDs, seriesIDs, start, end, topTalkerCount, forceOverall, 0);
    }

    /**
     * Top true: the highest values.
     */
    public APMDataParams(OperatorType operator, List<String> attributeIDs, List<String> entityOIDs,
            List<String> seriesIDs, Date start, Date end, int topTalkerCount, boolean forceOverall,
            int aggregation)
    {
        this(operator, attributeIDs, entityOIDs, seriesIDs, start, end, topTalkerCount, forceOverall,
                aggregation, true);
    }

    /**
     * Keeps the lists and dates as given, without copying, so later changes by the caller reach
     * the request.
     */
    public APMDataParams(OperatorType operator, List<String> attributeIDs, List<String> entityOIDs,
            List<String> seriesIDs, Date start, Date end, int topTalkerCount, boolean forceOverall,
            int aggregation, boolean top)
    {
        this.operator = operator;
        this.attributeIDs = attributeIDs;
        this.entityOIDs = entityOIDs;
        this.seriesIDs = seriesIDs;
        this.start = start;
        this.end = end;
        this.topTalkerCount = topTalkerCount;
        this.forceOverall = forceOverall;
        this.aggregation = aggregation;
        this.top = top;
    }

    public OperatorType getOperator()
    {
        return operator;
    }

    public void setOperator(OperatorType operator)
    {
        this.operator = operator;
    }

    public List<String> getAttributeIDs()
    {
        return attributeIDs;
    }

    public void setAttributeIDs(List<String> attributeIDs)
    {
        this.attributeIDs = attributeIDs;
    }

    public List<String> getEntityOIDs()
    {
        return entityOIDs;
    }

    public void setEntityOIDs(List<String> entityOIDs)
    {
        this.entityOIDs = entityOIDs;
    }

    public List<String> getSeriesIDs()
    {
        return seriesIDs;
    }

    public void setSeriesIDs(List<String> seriesIDs)
    {
        this.seriesIDs = seriesIDs;
    }

    public Date getStart()
    {
        return start;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    public Date getEnd()
    {
        return end;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }

    public int getTopTalkerCount()
    {
        return topTalkerCount;
    }

    public void setTopTalkerCount(int topTalkerCount)
    {
        this.topTalkerCount = topTalkerCount;
    }

    public boolean isForceOverall()
    {
        return forceOverall;
    }

    public void setForceOverall(boolean forceOverall)
    {
        this.forceOverall = forceOverall;
    }

    public int getAggregation()
    {
        return aggregation;
    }

    public void setAggregation(int aggregation)
    {
        this.aggregation = aggregation;
    }

    public boolean isTop()
    {
        return top;
    }

    public void setTop(boolean top)
    {
        this.top = top;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public IWebContext getLocalWebContext()
    {
        return localWebContext;
    }

    public void setLocalWebContext(IWebContext localWebContext)
    {
        this.localWebContext = localWebContext;
    }
}
