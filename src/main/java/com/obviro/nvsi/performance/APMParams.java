package com.obviro.nvsi.performance;

import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.nvsi.transport.BaseOutParams;

import java.util.Map;

/**
 * The data of a top-n query, by metric, and for each target the oid of its top-level ancestor.
 */
public class APMParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by metric. ancestorMap is keyed by target oid and gives the oid of that target's
     * top-level ancestor.
     */
    private Map<String, APMResult> results;
    private Map<String, String> ancestorMap;

    public Map<String, APMResult> getResults()
    {
        return results;
    }

    public void setResults(Map<String, APMResult> results)
    {
        this.results = results;
    }

    public Map<String, String> getAncestorMap()
    {
        return ancestorMap;
    }

    public void setAncestorMap(Map<String, String> ancestorMap)
    {
        this.ancestorMap = ancestorMap;
    }
}
