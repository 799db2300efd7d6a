/*
 * Entry point that hands out a new builder of the chosen table kind, or a row selector builder, on
 * each call; it keeps no state of its own.
 */
package com.obviro.netview.ui.composite.table.builder;

import com.obviro.transport.beans.BeanInfo;

public class SimpleTableBuilder
{
    public EntityTableBuilder entity(String id, BeanInfo entityType)
    {
        // Uses a null actions id.
        return new EntityTableBuilder(id, entityType);
    }

    public EntityTableBuilder entity(String id, String actionId, BeanInfo entityType)
    {
        return new EntityTableBuilder(id, actionId, entityType);
    }

    public MapTableBuilder map(String id)
    {
        return new MapTableBuilder(id);
    }

    public GroupTableBuilder group(String id)
    {
        return new GroupTableBuilder(id);
    }

    public BeanTableBuilder bean(String id)
    {
        return new BeanTableBuilder(id);
    }

    public RowSelectorBuilder rowSelector(String id)
    {
        return new RowSelectorBuilder(id);
    }
}
