package com.obviro.nvsi.transport;

import com.obviro.transport.beans.BeanEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entities found by one search across several entity types, grouped by entity type.
 */
public class BeanEntityMultiResults extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * The LinkedHashMap keeps entity types in the order they were added, so results read back in
     * that order.
     */
    private Map<String, List<BeanEntity>> results = new LinkedHashMap<String, List<BeanEntity>>();

    public Map<String, List<BeanEntity>> getResults()
    {
        return results;
    }

    public void setResults(Map<String, List<BeanEntity>> results)
    {
        this.results = results;
    }

    public List<BeanEntity> getEntitiesForType(String entityType)
    {
        return results == null ? null : results.get(entityType);
    }

    public int countForEntityType(String entityType)
    {
        List<BeanEntity> list = getEntitiesForType(entityType);
        // A type that is not in the map, or a null list, counts as zero.
        return list == null ? 0 : list.size();
    }

    public boolean hasResults()
    {
        if (results != null)
        {
            for (List<BeanEntity> list : results.values())
            {
                // Types with null or empty lists are skipped, so a map holding only empty entries
                // means no results.
                if (list != null && !list.isEmpty())
                    return true;
            }
        }
        return false;
    }
}
