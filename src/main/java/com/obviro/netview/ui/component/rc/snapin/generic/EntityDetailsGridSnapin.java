package com.obviro.netview.ui.component.rc.snapin.generic;

import com.obviro.common.collections.Tuples;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Extend this class to define your own summary widgets for entities. This allows for default behavior for title derivation
 * based on entity type and snapin size etc. This widget will show a simple grid.
 */
public class EntityDetailsGridSnapin extends AbstractEntityDetailsGridSnapin {

    String entityType;

    public EntityDetailsGridSnapin() {
        // Calls getEntityType, which reads entityInfo before it has been set, so this constructor
        // throws.
        initialize(getEntityType());
    }

    public EntityDetailsGridSnapin(String entityType) {
        initialize(entityType);
    }

    @Override
    public String getEntityType() {
        // Depends on initialize having resolved entityInfo for a non-null type.
        return entityInfo.getEntityType();
    }

    @Override
    public Tuples.T2<Integer, Integer> getPreferredSize() {
        int rows = 3;
        int cols = 1;
        List<String> attrs = (attrOverrides != null ? attrOverrides : Lists.newArrayList(entityInfo.getViewableAttributes().keySet()));
        if (attrs != null && attrs.size() > 0) {
            int size = entityInfo.getViewableAttributes().keySet().size();
            // Height grows with the number of viewable attributes, about one row per 8, but never
            // drops below the default number of rows.
            rows = Math.max(rows, size / 8);
        }
        return Tuples.t(rows, cols);
    }
}
