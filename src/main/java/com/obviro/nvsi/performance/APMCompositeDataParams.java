package com.obviro.nvsi.performance;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A request for several composite metrics at once: for each attribute id, the members (series
 * ids) to chart.
 */
public class APMCompositeDataParams extends APMDataParams
{
    private static final long serialVersionUID = 1L;

    private Map<String, List<String>> compositeMap;

    public APMCompositeDataParams()
    {
    }

    public APMCompositeDataParams(Map<String, List<String>> compositeMap, List<String> entityOIDs,
            Date start, Date end)
    {
        // The attribute ids are the map's keys, copied into a new list in the map's iteration
        // order. A null map gives null ids. No series ids are given, the top-talker count is 0 and
        // overall is forced.
        super(OperatorType.Composite, compositeMap == null ? null : Lists.newArrayList(compositeMap.keySet()),
                entityOIDs, null, start, end, 0, true);
        this.compositeMap = compositeMap;
    }

    public Map<String, List<String>> getCompositeMap()
    {
        return compositeMap;
    }

    /**
     * Changes only the map. The attribute ids keep the keys taken at construction.
     */
    public void setCompositeMap(Map<String, List<String>> compositeMap)
    {
        this.compositeMap = compositeMap;
    }
}
